"""Shop server replacement: stands in for the shop's backend server (https://shop.example/new_app_apis,
its FAQ page and its image hosts), which cannot be had.

Serves every endpoint the app calls, under /new_app_apis/<name>.json, in the shapes the app's callers
parse, from the catalogue data file beside it (catalogue.json). Users, OTPs, app tokens, orders and
feedback are kept in memory. Python 3, standard library only.

    python3 shop_server.py [--version N]

It listens on 127.0.0.1: port 443 over TLS for the API, with the test certificate beside it
(shop.example.crt and .key, made for this stand-in only), and port 80 for the FAQ page and images.
--version raises the app version the server reports above the catalogue's, so that the app's update
dialog can be seen.
"""

import argparse
import html
import json
import math
import os
import secrets
import ssl
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

API_PREFIX = "/new_app_apis/"
EARTH_RADIUS_KM = 6371.0088


class ApiError(Exception):
    """A refused request: answered as {"type":"error","message":...}."""


def money(value):
    return "%.2f" % value


def text(params, name, required=True):
    """A request field as a stripped string; None when absent and not required."""
    value = params.get(name)
    if value is None or (isinstance(value, str) and value.strip() == ""):
        if required:
            raise ApiError("%s is required" % name)
        return None
    if not isinstance(value, str):
        value = json.dumps(value) if isinstance(value, (list, dict)) else str(value)
    return value.strip()


def integer(params, name, minimum):
    value = text(params, name)
    try:
        number = int(value)
    except ValueError:
        raise ApiError("%s must be a whole number" % name)
    if number < minimum:
        raise ApiError("%s must be at least %d" % (name, minimum))
    return number


def haversine_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * EARTH_RADIUS_KM * math.asin(math.sqrt(a))


def placeholder_png(name):
    """A small one-colour PNG, its colour taken from the image name."""
    shade = zlib.crc32(name.encode("utf-8"))
    rgb = bytes(((shade >> 16) & 0xFF | 0x40, (shade >> 8) & 0xFF | 0x40, shade & 0xFF | 0x40))
    width = height = 16
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Shop:
    """The catalogue (read-only) and the in-memory state (users, orders), with the endpoints' work."""

    def __init__(self, catalogue, version=None):
        self.lock = threading.Lock()
        self.version = str(version) if version is not None else str(catalogue["version"])
        self.level_one = catalogue["level_one"]
        self.level_two = catalogue["level_two"]
        self.level_three = catalogue["level_three"]
        self.specials_name = catalogue["specials_name"]
        self.stores = {s["id"]: s for s in catalogue["stores"]}
        self.products = catalogue["products"]
        self.product_by_id = {p["id"]: p for p in self.products}
        self.flash_slider = catalogue["flash_slider"]
        self.popup = catalogue.get("popup", "")
        self.footer = catalogue.get("footer", "")
        self.coupons = {c["code"].upper(): c for c in catalogue["coupons"]}
        self.faqs = catalogue.get("faqs", [])
        self.level_two_by_id = {c["id"]: c for c in self.level_two}
        self.level_three_by_id = {c["id"]: c for c in self.level_three}
        self.images = self._image_names()
        # state
        self.users = {}          # user id -> {"id", "phone", "token", "otp"}
        self.guest_by_gcm = {}   # push registration id -> user id
        self.next_user_id = 1001
        self.orders = []         # kept orders, oldest first
        self.next_order_id = 1

    # ----- catalogue helpers -------------------------------------------------------------------

    def _image_names(self):
        names = {self.popup, self.footer, self.specials_name.get("new_app_image", "")}
        names.update(c.get("new_app_image", "") for c in self.level_one)
        names.update(c.get("image", "") for c in self.level_two)
        names.update(f["app_banner"] for f in self.flash_slider)
        for p in self.products:
            names.add(p["image"])
            names.update(p.get("images", []))
            names.update(a.get("attribute_image", "") for a in p.get("attributes", []))
        names.discard("")
        return names

    def level_three_of(self, level_two_id):
        return [c for c in self.level_three if c["parent_id"] == level_two_id]

    def level_two_of(self, level_one_id):
        return [c for c in self.level_two if c["parent_id"] == level_one_id]

    def category_path(self, product):
        """(level-one id, level-two id, level-three id) of a product."""
        three = self.level_three_by_id[product["cat_id"]]
        two = self.level_two_by_id[three["parent_id"]]
        return two["parent_id"], two["id"], three["id"]

    def in_category(self, product, cat_id):
        return cat_id in self.category_path(product)

    @staticmethod
    def prices(product, attribute=None):
        """(least, sale) the way the app takes them: the attribute's when its least price is set,
        and a sale price of 0 means the least price."""
        if attribute is not None and attribute.get("least_price", 0):
            least, sale = attribute["least_price"], attribute.get("sale_price", 0)
        else:
            least, sale = product["least_price"], product.get("sale_price", 0)
        return float(least), float(sale) if sale else float(least)

    def variants(self, product):
        attributes = product.get("attributes") or []
        return attributes if attributes else [None]

    def best_discount(self, product):
        best = 0.0
        for attribute in self.variants(product):
            least, sale = self.prices(product, attribute)
            if least > 0 and sale < least:
                best = max(best, 100.0 - sale * 100.0 / least)
        return best

    def product_json(self, product):
        """The "Product" object: Gson fills the app's ProductDetailPojo from it. A product with
        attributes shows its first (default) one; one without has attribute "0"."""
        store = self.stores.get(product["shop_id"], {})
        attributes = product.get("attributes") or []
        data = {"id": product["id"], "name": product["name"], "image": product["image"],
                "least_price": float(product["least_price"]), "sale_price": float(product.get("sale_price", 0)),
                "shop_id": product["shop_id"], "shop_name": store.get("shop_name", ""), "attribute": "0"}
        if attributes:
            first = attributes[0]
            data.update(attribute=first["id"], value=first["value"], unit=first["unit_name"],
                        least_price=float(first["least_price"]), sale_price=float(first.get("sale_price", 0)))
        elif product.get("value"):
            data.update(value=product["value"], unit=product.get("unit", ""))
        return data

    @staticmethod
    def attribute_json(product, attribute):
        return {"Attribute": {"id": attribute["attribute_id"], "name": attribute["attribute_name"]},
                "Unit": {"name": attribute["unit_name"]},
                "ProductAttribute": {"id": attribute["id"], "product_id": product["id"],
                                     "attribute_id": attribute["attribute_id"],
                                     "attribute_image": attribute.get("attribute_image", ""),
                                     "least_price": float(attribute["least_price"]),
                                     "sale_price": float(attribute.get("sale_price", 0)),
                                     "value": attribute["value"], "unit": attribute["unit_name"]}}

    def product_detail_parts(self, product):
        return {"ProductDescription": {"short_desc": product.get("short_desc", ""),
                                       "description": product.get("description", "")},
                "ProductImage": [{"image": image} for image in product.get("images", [])]}

    def find_product(self, params):
        product = self.product_by_id.get(text(params, "id"))
        if product is None:
            raise ApiError("No such product")
        return product

    def user_for(self, headers):
        """The user whose app token the request carries; refused otherwise."""
        user_id, token = headers.get("user-id"), headers.get("app-token")
        user = self.users.get((user_id or "").strip())
        if user is None or not user.get("token") or not token \
                or not secrets.compare_digest(user["token"], token.strip()):
            raise ApiError("Invalid user or app token, please log in again")
        return user

    @staticmethod
    def page_of(items, page, limit):
        pages = (len(items) + limit - 1) // limit
        return pages, items[(page - 1) * limit:page * limit]

    # ----- endpoints ---------------------------------------------------------------------------

    def get_first_screen(self, params, headers):
        try:
            lat, lon = float(text(params, "lat")), float(text(params, "long"))
        except ValueError:
            raise ApiError("lat and long must be numbers")
        serving = {sid for sid, s in self.stores.items()
                   if haversine_km(lat, lon, s["lat"], s["long"]) <= s["delivery_radius_km"]}
        served = [p for p in self.products if p["shop_id"] in serving]
        data, served_level_one = [], []
        for one in self.level_one:
            in_one = [p for p in served if self.category_path(p)[0] == one["id"]]
            if not in_one:
                continue
            level_two = [{"Category": {"id": two["id"], "name": two["name"], "image": two["image"]}}
                         for two in self.level_two_of(one["id"])
                         if any(self.category_path(p)[1] == two["id"] for p in in_one)]
            entry = {"Category": {"id": one["id"], "name": one["name"], "new_app_image": one["new_app_image"]},
                     "storefirst": bool(one.get("storefirst")), "level_2": level_two}
            if one.get("storefirst"):
                shop_ids = [sid for sid in self.stores if any(p["shop_id"] == sid for p in in_one)]
                entry["store"] = [{"Shop": self.shop_json(sid)} for sid in shop_ids]
            data.append(entry)
            served_level_one.append((one, in_one))
        if not data:
            return {"type": "empty", "message": "No store delivers to this place yet", "data": []}
        specials = [{"Category": {"id": one["id"], "name": one["name"]}}
                    for one, in_one in served_level_one if any(self.best_discount(p) > 0 for p in in_one)]
        slides = [{"FlashSale": dict(f)} for f in self.flash_slider
                  if f["product_id"] in ("", "0")
                  or self.product_by_id.get(f["product_id"], {}).get("shop_id") in serving]
        extra = {"version": self.version, "flash_slider": slides}
        if specials:
            extra["specials_name"] = {"Category": dict(self.specials_name)}
            extra["specials"] = specials
        if self.popup:
            extra["popup"] = self.popup
        if self.footer:
            extra["footer"] = self.footer
        return {"type": "success", "data": data, "extra": extra}

    def shop_json(self, shop_id):
        store = self.stores[shop_id]
        best = max([self.best_discount(p) for p in self.products if p["shop_id"] == shop_id] or [0.0])
        return {"id": store["id"], "shop_name": store["shop_name"],
                "biggest_offer": money(best) if best > 0 else "empty"}

    def get_level_three_cat(self, params, headers):
        # The app sends the level-two ids as a JSON array string, and is_specials as "true".
        try:
            cat_ids = [str(c) for c in json.loads(text(params, "cat_id"))]
        except (ValueError, TypeError):
            raise ApiError("cat_id must be a JSON array")
        store_id = text(params, "store_id", required=False)
        specials = params.get("is_specials") == "true"
        if store_id is not None and store_id not in self.stores:
            raise ApiError("No such store")
        filtered = store_id is not None or specials
        data = []
        for cat_id in cat_ids:
            two = self.level_two_by_id.get(cat_id)
            if two is None:
                continue
            children = []
            for three in self.level_three_of(two["id"]):
                products = [p for p in self.products if p["cat_id"] == three["id"]]
                if store_id is not None:
                    products = [p for p in products if p["shop_id"] == store_id]
                if specials:
                    products = [p for p in products if self.best_discount(p) > 0]
                if products or not filtered:
                    children.append({"Category": {"id": three["id"], "name": three["name"]}})
            if children or not filtered:
                data.append({"Category": {"id": two["id"], "name": two["name"], "image": two["image"]},
                             "level_3": children})
        return {"type": "success", "data": data}

    def get_products_list(self, params, headers):
        cat_id = text(params, "cat_id")
        shop_id = text(params, "shop_id", required=False)
        if not any(cat_id == c["id"] for c in self.level_one + self.level_two + self.level_three):
            raise ApiError("No such category")
        if shop_id is not None and shop_id not in self.stores:
            raise ApiError("No such store")
        page, limit = integer(params, "page", 1), integer(params, "limit", 1)
        items = [p for p in self.products if self.in_category(p, cat_id)
                 and (shop_id is None or p["shop_id"] == shop_id)]
        pages, rows = self.page_of(items, page, limit)
        data = {"pages": pages}
        for index, product in enumerate(rows):
            row = {"Product": self.product_json(product)}
            if product.get("attributes"):
                row["attributes"] = [self.attribute_json(product, a) for a in product["attributes"]]
            data[str(index)] = row
        return {"type": "success", "data": data}

    def productdetail(self, params, headers):
        product = self.find_product(params)
        data = {"Product": self.product_json(product)}
        attribute_id = text(params, "attributeid", required=False)
        for attribute in product.get("attributes") or []:
            if attribute["id"] == attribute_id:
                data["Attributes"] = self.attribute_json(product, attribute)
        data.update(self.product_detail_parts(product))
        return {"type": "success", "data": data}

    def product_with_all_attributes(self, params, headers):
        product = self.find_product(params)
        data = {"Product": self.product_json(product)}
        if product.get("attributes"):
            data["attributes"] = [self.attribute_json(product, a) for a in product["attributes"]]
        data.update(self.product_detail_parts(product))
        return {"type": "success", "data": data}

    def search(self, params, headers):
        term = text(params, "term").lower()
        page, limit = integer(params, "page", 1), integer(params, "limit", 1)
        items = [p for p in self.products if term in p["name"].lower()]
        pages, rows = self.page_of(items, page, limit)
        data = {"pages": pages}
        for index, product in enumerate(rows):
            data[str(index)] = {"Product": self.product_json(product)}
        return {"type": "success", "data": data}

    def save_gcm_code_for_guest_user(self, params, headers):
        gcm_id = text(params, "gcmid")
        with self.lock:
            user_id = self.guest_by_gcm.get(gcm_id)
            if user_id is None:
                user_id = str(self.next_user_id)
                self.next_user_id += 1
                self.users[user_id] = {"id": user_id, "phone": None, "token": None, "otp": None,
                                       "device_id": text(params, "device_id", required=False)}
                self.guest_by_gcm[gcm_id] = user_id
        return {"type": "success", "data": {"user_id": user_id}}

    def generate_otp(self, params, headers):
        phone = text(params, "phone")
        if len(phone) != 10 or not phone.isdigit():
            raise ApiError("Please enter a valid 10-digit mobile number")
        with self.lock:
            # The number's own account if it has one, else the guest asking, else a new user.
            user = next((u for u in self.users.values() if u["phone"] == phone), None)
            if user is None:
                user = self.users.get(text(params, "user_id", required=False) or "")
                if user is not None and user["phone"] not in (None, phone):
                    user = None
            if user is None:
                user_id = str(self.next_user_id)
                self.next_user_id += 1
                user = self.users[user_id] = {"id": user_id, "phone": None, "token": None, "otp": None}
            user["phone"] = phone
            if not user["token"]:
                user["token"] = secrets.token_hex(16)
            user["otp"] = "%06d" % secrets.randbelow(1000000)
        print("SMS to %s: %s is your GetNowAt verification code" % (phone, user["otp"]), flush=True)
        return {"type": "success", "data": {"user_id": user["id"], "app-token": user["token"], "otp": user["otp"]}}

    def coupon_details(self, params, headers):
        self.user_for(headers)
        code = text(params, "code").upper()
        coupon = self.coupons.get(code)
        if coupon is None:
            raise ApiError("Invalid coupon code")
        return {"type": "success", "data": {"coupon_id": coupon["id"], "couponcode": coupon["code"],
                                            "discount_amount": money(coupon["discount_amount"]),
                                            "shop_id": coupon.get("shop_id", ""),
                                            "product_id": coupon.get("product_id", "")}}

    def place_order(self, params, headers):
        user = self.user_for(headers)
        # The delivery details under UserDetailPojo's field names.
        details = {key: text(params, name) for key, name in (
            ("mobile", "shipping_phone"), ("address", "shipping_address"),
            ("city", "shipping_city"), ("pincode", "shipping_postal_code"))}
        details["landmark"] = text(params, "shipping_landmark", required=False) or ""
        details["email"] = text(params, "email_id", required=False) or ""
        first, last = text(params, "first_name"), text(params, "last_name", required=False) or ""
        lines_raw = params.get("products")
        if isinstance(lines_raw, str):
            try:
                lines_raw = json.loads(lines_raw)
            except ValueError:
                raise ApiError("products must be a JSON array")
        if not isinstance(lines_raw, list) or not lines_raw:
            raise ApiError("The cart is empty")
        lines, total = [], 0.0
        for raw in lines_raw:
            if not isinstance(raw, dict):
                raise ApiError("products must be a JSON array of objects")
            product = self.product_by_id.get(str(raw.get("id", "")))
            if product is None:
                raise ApiError("Product %s is no longer sold" % raw.get("id"))
            attribute_id = str(raw.get("attribute") or "0")
            attribute = None
            if product.get("attributes"):
                attribute = next((a for a in product["attributes"] if a["id"] == attribute_id), None)
                if attribute is None:
                    raise ApiError("%s: no such pack size" % product["name"])
            try:
                quantity = int(str(raw.get("quantity", "")).strip())
            except ValueError:
                quantity = 0
            if quantity < 1:
                raise ApiError("%s: quantity must be at least 1" % product["name"])
            least, sale = self.prices(product, attribute)
            total += sale * quantity
            store = self.stores.get(product["shop_id"], {})
            lines.append({"id": product["id"], "name": product["name"],
                          "image": (attribute or {}).get("attribute_image") or product["image"],
                          "least_price": least, "sale_price": sale, "quantity": str(quantity),
                          "attribute": attribute["id"] if attribute else "0",
                          "value": attribute["value"] if attribute else product.get("value", ""),
                          "unit": attribute["unit_name"] if attribute else product.get("unit", ""),
                          "shop_id": product["shop_id"], "shop_name": store.get("shop_name", "")})
        code = (text(params, "coupon_code", required=False) or "").upper()
        discount = 0.0
        if code:
            coupon = self.coupons.get(code)
            if coupon is None:
                raise ApiError("Invalid coupon code")
            discount = min(float(coupon["discount_amount"]), total)
        payable = max(0.0, total - discount)
        now = time.strftime("%Y-%m-%d %H:%M:%S")
        with self.lock:
            order_id = self.next_order_id
            self.next_order_id += 1
            order = {"id": str(order_id), "order_number": str(100000 + order_id), "user_id": user["id"],
                     "first_name": first, "last_name": last.strip(), "phone": details["mobile"],
                     "email_id": details["email"], "address": details["address"], "landmark": details["landmark"],
                     "city": details["city"], "postal_code": details["pincode"],
                     "status": "pending", "created": now, "modified": now,
                     "total_amount": money(total), "coupon_code": code, "discount_amount": money(discount),
                     "total_payable_amount": money(payable), "lines": lines, "rating": None}
            self.orders.append(order)
        return {"type": "success", "data": {"order_no": order["order_number"],
                                            "total_payable_amount": order["total_payable_amount"]}}

    def myorders(self, params, headers):
        user = self.user_for(headers)
        with self.lock:
            mine = [o for o in self.orders if o["user_id"] == user["id"]]
        data = []
        for order in reversed(mine):
            head = {k: v for k, v in order.items() if k not in ("lines", "user_id", "rating")}
            data.append({"Order": head, "OrderDetail": [dict(line) for line in order["lines"]]})
        return {"type": "success", "data": data}

    def save_order_feedback(self, params, headers):
        order_ref = text(params, "orderid")
        rating = integer(params, "rating", 1)
        if rating > 5:
            raise ApiError("rating must be from 1 to 5")
        with self.lock:
            order = next((o for o in self.orders if order_ref in (o["id"], o["order_number"])), None)
            if order is None:
                raise ApiError("No such order")
            order["rating"] = rating
        return {"type": "success", "data": {"orderid": order["id"], "rating": str(rating)}}

    def force_update(self, params, headers):
        return {"type": "success", "data": {"version": self.version}}

    ENDPOINTS = ("get_first_screen", "get_level_three_cat", "get_products_list", "productdetail",
                 "product_with_all_attributes", "search", "save_gcm_code_for_guest_user", "generate_otp",
                 "coupon_details", "place_order", "myorders", "save_order_feedback", "force_update")

    def faq_page(self):
        items = "\n".join("<h3>%s</h3>\n<p>%s</p>" % (html.escape(f["q"]), html.escape(f["a"])) for f in self.faqs)
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                "<title>FAQ</title></head>\n<body>\n<h2>Frequently asked questions</h2>\n%s\n</body></html>\n" % items)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "ShopServerReplacement/1.0"
    shop = None  # set in main

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def params(self, body):
        """The form fields (application/x-www-form-urlencoded, as Retrofit's @FormUrlEncoded sends
        them) or the JSON object's members (Retrofit's @Body)."""
        params = {}
        text_body = body.decode("utf-8", "replace").strip()
        if not text_body:
            return params
        content_type = (self.headers.get("Content-Type") or "").lower()
        if "json" in content_type or text_body[:1] in "{[":
            try:
                value = json.loads(text_body)
            except ValueError:
                raise ApiError("The request body is not valid JSON")
            if not isinstance(value, dict):
                raise ApiError("The request body must be a JSON object")
            params.update(value)
        else:
            params.update({k: v[-1] for k, v in parse_qs(text_body, keep_blank_values=True).items()})
        return params

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, reply):
        self.send(status, json.dumps(reply).encode("utf-8"), "application/json; charset=utf-8")

    def handle_any(self):
        path = self.path
        body = self.read_body()
        if path.startswith(API_PREFIX) and path.endswith(".json") and getattr(self.server, "api", False):
            name = path[len(API_PREFIX):-len(".json")]
            if name not in Shop.ENDPOINTS:
                self.send_json(404, {"type": "error", "message": "No such endpoint: %s" % name})
                return
            try:
                reply = getattr(self.shop, name)(self.params(body), self.headers)
            except ApiError as refused:
                reply = {"type": "error", "message": str(refused)}
            except Exception as failure:  # a fault here must not kill the connection silently
                sys.stderr.write("%s failed: %r\n" % (name, failure))
                self.send_json(500, {"type": "error", "message": "Server error"})
                return
            self.send_json(200, reply)
        elif path.rstrip("/") == "/page_contents/faqs":
            self.send(200, self.shop.faq_page().encode("utf-8"), "text/html; charset=utf-8")
        elif path.startswith("/img/") and path.rsplit("/", 1)[-1] in self.shop.images:
            self.send(200, placeholder_png(path.rsplit("/", 1)[-1]), "image/png")
        else:
            self.send(404, b"Not found\n", "text/plain; charset=utf-8")

    do_GET = do_POST = handle_any


def main(argv=None):
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Shop server replacement (stands in for the shop's backend).")
    parser.add_argument("--version", help="app version to report instead of the catalogue's")
    args = parser.parse_args(argv)
    if args.version is not None and not str(args.version).isdigit():
        parser.error("--version must be a whole number")
    with open(os.path.join(here, "catalogue.json"), encoding="utf-8") as f:
        catalogue = json.load(f)
    Handler.shop = Shop(catalogue, args.version)
    server = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    server.daemon_threads = True
    tls = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    tls.daemon_threads = True
    tls.api = True  # the API answers over TLS only
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(here, "shop.example.crt"), os.path.join(here, "shop.example.key"))
    # The handshake runs in each request's own thread, not in the one that accepts.
    tls.socket = context.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    print("shop server replacement on https://127.0.0.1:443/ and http://127.0.0.1:80/ (version %s)"
          % Handler.shop.version, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        tls.server_close()


if __name__ == "__main__":
    main()
