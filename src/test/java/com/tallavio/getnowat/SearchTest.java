/*
 * Robolectric tests that drive the search screens against the local shop server, which is started
 * before each test. One test types into the delayed autocomplete field, picks a suggestion, adds a
 * pack on the result screen and checks the cart. Another opens result screens straight from an
 * intent. Two more cover the search list: its rows, opening a result, paging and overlapping
 * queries. Every wait for a network answer goes through ShopServer.until, which idles the main
 * looper until the app's background work has posted its result, so assertions only read views
 * after that point.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.wigets.DelayAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search as you type, then the search result; and the search list screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void server() throws Exception {
        // The server must answer before any screen sends a request; ensureRunning returns at once
        // when something already listens on port 443.
        ShopServer.ensureRunning();
    }

    static SearchProdResultActivity openResult(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the screen sends its request here, but the
        // answer only reaches the views when the main looper is idled.
        final SearchProdResultActivity screen = Robolectric.buildActivity(SearchProdResultActivity.class, intent).setup().get();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.seaprores_act_rv);
        // Waits for a bound view holder at position 0 as well as a non-zero count, because the
        // adapter can hold items before the first layout pass has made any rows.
        ShopServer.until(() -> rows.getAdapter().getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    static View resultRow(SearchProdResultActivity screen, int position) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.seaprores_act_rv);
        // scrollToPosition only asks for a layout, and idling the main looper runs it; without the
        // idle, findViewHolderForAdapterPosition can return null for a row off screen.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "name | pack | price | struck price or -" of a result row. */
    static String shown(View row) {
        TextView before = (TextView) row.findViewById(R.id.pro_adp_pro_offerprice);
        // The old price counts only when its view is visible and painted with strike-through;
        // otherwise the line ends in "-", as in "Whole Wheat Atta | 10 kg | ₹ 440.0 | -".
        boolean struck = before.getVisibility() == View.VISIBLE && (before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        return text(row, R.id.pro_adp_mainpro_name) + " | " + text(row, R.id.pro_adp_subpro_name) + " | "
                + text(row, R.id.pro_adp_pro_price) + " | " + (struck ? before.getText() : "-");
    }

    @Test
    public void typingListsMatchingProducts_pickShowsOneRowPerPackSize_addToCart() throws Exception {
        // windowFocusChanged(true) marks the window focused, as a phone does once the screen
        // shows, so the field can react to typing.
        SearchProductNew search = Robolectric.buildActivity(SearchProductNew.class).setup().windowFocusChanged(true).get();
        // As on a phone, the window is shown to the user (Robolectric leaves it app-invisible,
        // and AutoCompleteTextView shows no dropdown in an invisible window).
        ReflectionHelpers.callInstanceMethod(search.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The field waits for a pause in typing before it queries, so each setText below is
        // followed by at least one simulated second on the main looper.
        DelayAutoCompleteTextView field = (DelayAutoCompleteTextView) search.findViewById(R.id.et_book_title);
        field.requestFocus();
        field.setText("ric");
        // Idling one second of looper time passes the typing delay, and the real sleep leaves time
        // for a network answer; the zero count therefore shows that no query went out, not that
        // one is still in flight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000); // time for a search to come back, had one been sent
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, field.getAdapter().getCount()); // three letters query nothing

        field.setText("rice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListAdapter names = field.getAdapter();
        // Waits for the popup to show as well as the items, since performCompletion below
        // completes from the popup's selected entry.
        ShopServer.until(() -> names.getCount() > 0 && field.isPopupShowing());
        assertEquals(2, names.getCount());
        assertEquals("Sona Masoori Rice", text(names.getView(0, null, null), R.id.prosearch_adp_name));
        assertEquals("Basmati Rice", text(names.getView(1, null, null), R.id.prosearch_adp_name));

        // Selecting entry 0 and completing acts as a tap on "Sona Masoori Rice"; the field's
        // handler then starts the result screen, whose intent is taken from the shadow's
        // started-activity queue.
        field.setListSelection(0);
        field.performCompletion();
        SearchProdResultActivity result = openResult(shadowOf(search).getNextStartedActivity());
        assertEquals("Sona Masoori Rice", text(result.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(2, ((RecyclerView) result.findViewById(R.id.seaprores_act_rv)).getAdapter().getItemCount());
        // Row 1 is the 5 kg pack: it sells at ₹ 279.0 with ₹ 299.0 struck through, while row 0
        // holds the 1 kg pack.
        View fiveKg = resultRow(result, 1);
        assertEquals("Sona Masoori Rice | 5 kg | \u20B9 279.0 | \u20B9 299.0", shown(fiveKg));
        // One tap on add puts one cart line: the badge reads 1, the snack bar total is that line's
        // ₹ 279.0, and the stored line carries the pack attribute 1002.
        fiveKg.findViewById(R.id.pro_adp_add_btn).performClick();
        assertEquals("1", text(result.getWindow().getDecorView(), R.id.toolbar_cart_number));
        assertEquals("\u20B9 279.0", text(result.getWindow().getDecorView(), R.id.snack_bar_cart_total));
        List<ProductDetailPojo> cart = new DBHelper(result).getCartProduct();
        assertEquals("1002", cart.get(0).getAttribute());

        // The 5 kg row's view, recycled for the 1 kg pack, shows that pack's own count.
        RecyclerView rows = (RecyclerView) result.findViewById(R.id.seaprores_act_rv);
        // Binding the holder that shows the 5 kg row to position 0 copies what recycling does; its
        // quantity must be reset to 0 rather than keep the 1 from the 5 kg line.
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(1);
        rows.getAdapter().bindViewHolder(recycled, 0);
        assertEquals("0", text(recycled.itemView, R.id.pro_adp_qty));

        // A query that matches nothing leaves none of the earlier suggestions.
        field.setText("zzzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // names is the same adapter object read earlier, so this waits for that adapter to be
        // emptied rather than replaced.
        ShopServer.until(() -> names.getCount() == 0);
    }

    @Test
    public void resultRows_aPackWithoutSalePrice_orTheProductItselfWithoutAttributes() throws Exception {
        // Only id and name are set, as a picked suggestion would carry them; the result screen
        // loads the product's packs from the server by that id.
        ProductDetailPojo atta = new ProductDetailPojo();
        atta.setId("3");
        atta.setName("Whole Wheat Atta");
        SearchProdResultActivity result = openResult(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                SearchProdResultActivity.class).putExtra("PRODUCT_SELECTED", atta));
        // A pack with no sale price sells at its least price, with nothing struck.
        assertEquals("Whole Wheat Atta | 10 kg | \u20B9 440.0 | -", shown(resultRow(result, 2)));

        // A product without attributes is one row of its own price.
        ProductDetailPojo dal = new ProductDetailPojo();
        dal.setId("4");
        dal.setName("Toor Dal");
        // The previous result screen serves as the context for the second intent; each openResult
        // builds a separate activity.
        result = openResult(new Intent(result, SearchProdResultActivity.class).putExtra("PRODUCT_SELECTED", dal));
        // Toor Dal has no attributes, so one row shows its own 1 kg size at ₹ 128.0 with ₹ 140.0
        // struck.
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.seaprores_act_rv)).getAdapter().getItemCount());
        assertEquals("Toor Dal | 1 kg | \u20B9 128.0 | \u20B9 140.0", shown(resultRow(result, 0)));
    }

    static SearchProductActivity searchList(String term) throws Exception {
        SearchProductActivity screen = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        submit(screen, term);
        return screen;
    }

    static SearchView query(SearchProductActivity screen) {
        Toolbar bar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item, so this only works after
        // setup() has inflated the menu.
        return (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    static void submit(SearchProductActivity screen, String term) throws Exception {
        SearchView query = query(screen);
        final ListView list = (ListView) screen.findViewById(R.id.proserch_act_lv);
        // submit detects the answer by the list getting a different adapter object; if an answer
        // reused the adapter kept here, the wait would fail after 60 s.
        final ListAdapter before = list.getAdapter();
        query.setQuery(term, true);
        ShopServer.until(() -> list.getAdapter() != before);
    }

    static String names(ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a fresh row for each position, so names can
            // be read without laying out the list; two names give "A\nB\n".
            shown.append(text(list.getAdapter().getView(i, null, list), R.id.prosearch_adp_name)).append("\n");
        }
        return shown.toString();
    }

    @Test
    public void searchListShowsMatchingProducts_rowOpensTheResult() throws Exception {
        SearchProductActivity screen = searchList("coffee");
        ListView list = (ListView) screen.findViewById(R.id.proserch_act_lv);
        assertEquals("Filter Coffee Powder\nInstant Coffee\n", names(list));
        // Position 1 is "Instant Coffee"; performItemClick runs the list's click handler, which
        // starts the result screen with that product.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchProdResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchProdResultActivity result = openResult(intent);
        assertEquals("Instant Coffee | 100 g | \u20B9 210.0 | -", shown(resultRow(result, 0)));
    }

    @Test
    public void searchListPaging_secondPageAppended_lastPageStops_newQueryStartsOver() throws Exception {
        // "e" matches more names than one page holds, so the first answer fills the list with
        // exactly 10 rows.
        SearchProductActivity screen = searchList("e");
        final ListView list = (ListView) screen.findViewById(R.id.proserch_act_lv);
        assertEquals(10, list.getAdapter().getCount());
        String firstPage = names(list);

        // Cleared text empties the list and asks for no further page of the old query.
        query(screen).setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, screen.page);
        submit(screen, "e");

        // Selecting row 9, the last row of page one, triggers the request for page two; 10 + 7 =
        // 17 rows once it arrives.
        list.setSelection(9); // the user scrolls to the end
        ShopServer.until(() -> list.getAdapter().getCount() == 17); // 17 names hold an "e"
        // The startsWith check shows the second page is appended after the first rather than
        // replacing it.
        assertTrue(names(list).startsWith(firstPage));
        // The idle lets the layout run after the new rows arrive, so the first visible position
        // reflects the scroll that was kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0); // the list stays where the user scrolled to

        // Page 2 of 2 was the last: scrolling to the end asks for nothing more.
        list.setSelection(16);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.proserch_loadingbottom).getVisibility());
        assertEquals(2, screen.page);

        // A query sent before the last one's answer came shows only its own products.
        query(screen).setQuery("coffee", true);
        submit(screen, "chips");
        // The sleep and idle let any late "coffee" answer arrive; the list must still hold only
        // the two chips names.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Salted Potato Chips\nBanana Chips\n", names(list));
    }
}
