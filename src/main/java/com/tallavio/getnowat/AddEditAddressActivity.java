/*
 * Shows a form for entering or editing one delivery address and returns the result to the activity
 * that started it. Setup reads the launch extras and decides between add mode and edit mode: edit
 * mode fills the fields from the passed address, while add mode only pre-fills city and pin code
 * from the application object. The save button and the toolbar add action follow the same path.
 * Each copies the field text into String fields, runs validateFields on those copies, builds or
 * updates a UserDetailPojo, and returns it with the mode flag and edit position under the
 * RESULT_OK result.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.model.UserDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Button;

public class AddEditAddressActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView title;
    private TextView addAddress;
    /**
     * Comes from the "ADD" extra and defaults to false. When true, saving creates a fresh
     * UserDetailPojo. When false, saving mutates the one passed in under "USER_ADDRESS". The flag
     * is echoed back so the caller knows whether to append or replace.
     */
    private boolean isNewAddress;
    private Context context;
    /**
     * Read from the "EDIT_POSITION" extra and passed back unchanged, so the caller can find the
     * list entry being edited. It stays -1 when the caller sent none.
     */
    private int editPosition=-1;
    private LocationModel cityLocationModel;
    private ApplicationClass applicationClass;

    private UserDetailPojo userDetailPojo;

    private MaterialEditText firstNameEditText;
    private MaterialEditText lastNameEditText;
    private MaterialEditText houseNoEditText;
    private MaterialEditText streetNameEditText;
    private MaterialEditText landmarkEditText;
    private MaterialEditText cityEditText;
    private MaterialEditText pincodeEditText;
    private MaterialEditText emailEditText;

    /**
     * Snapshots of the field text taken just before validation. validateFields reads these Strings
     * rather than the views, so they must be refreshed from the views before each call.
     */
    private String firstName;
    private String lastname;
    private String houseNo;
    private String streetname;
    private String landMark;
    private String cityName;
    private String pinCode;
    private String email;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_add_edit_address);
        // Must be assigned before initComponents, because initActionBar and the button typeface
        // both pass context to Utils.getOpneSansRegular.
        context=this;
        initComponents();
        registerEvents();
    }

    private void registerEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy every field into the String fields first, because validateFields and the
                // pojo setters below read only these copies.
                firstName=firstNameEditText.getText().toString();
                lastname=lastNameEditText.getText().toString();
                email=emailEditText.getText().toString();
                houseNo=houseNoEditText.getText().toString();
                streetname=streetNameEditText.getText().toString();
                landMark=landmarkEditText.getText().toString();
                cityName=cityEditText.getText().toString();
                pinCode=pincodeEditText.getText().toString();
                if(validateFields())
                {
                    // In edit mode the existing pojo from the intent is reused, so any fields this
                    // form never sets keep their values.
                    if(isNewAddress){
                        userDetailPojo=new UserDetailPojo();
                    }
                    userDetailPojo.setFirst_name(firstName);
                    userDetailPojo.setLast_name(lastname);
                    // Optional parts get a leading comma only when non-empty. For example, house
                    // "12", street "MG Road" and an empty landmark give "12,MG Road". Validation
                    // has already required the street, so only the landmark can drop out.
                    String streetString="";
                    if(!Utils.isNullString(streetname)){
                        streetString=","+streetname;
                    }
                    String landMarkString="";
                    if(!Utils.isNullString(landMark)){
                        landMarkString=","+landMark;
                    }
                    // The combined one-line address is stored alongside the separate parts, which
                    // remain available for populateFields on a later edit.
                    userDetailPojo.setShipping_address(houseNo+streetString+landMarkString);
                    userDetailPojo.setShipping_house_no(houseNo);
                    userDetailPojo.setShipping_street(streetname);
                    userDetailPojo.setShipping_landmark(landMark);
                    userDetailPojo.setEmail_id(email);
                    userDetailPojo.setShipping_city(cityName);
                    userDetailPojo.setShipping_postal_code(pinCode);

                    Intent returnIntent = new Intent();
                    // The keys "result", "ADD" and "EDIT_POSITION" are the ones the list screen's
                    // onActivityResult reads back.
                    returnIntent.putExtra("result",userDetailPojo);
                    returnIntent.putExtra("ADD",isNewAddress);
                    returnIntent.putExtra("EDIT_POSITION",editPosition);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            }
        });
    }

    private void initComponents() {

        initActionBar();
        applicationClass=(ApplicationClass)getApplicationContext();
        // In edit mode ("ADD" false) the caller must supply this address, because populateFields
        // and the save path dereference it.
        userDetailPojo=(UserDetailPojo)getIntent().getSerializableExtra("USER_ADDRESS");
        isNewAddress=getIntent().getBooleanExtra("ADD",false);
        editPosition=getIntent().getIntExtra("EDIT_POSITION",-1);

        firstNameEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_first);
        lastNameEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_last);
        emailEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_email);
        houseNoEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_houseno);
        streetNameEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_street);
        landmarkEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_landmark);
        cityEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_city);
        pincodeEditText=(MaterialEditText)findViewById(R.id.addeditadd_et_pincode);

        saveButton=(Button)findViewById(R.id.addeditadd_save_btn);
        saveButton.setTypeface(Utils.getOpneSansRegular(context));

        // title is assigned in initActionBar, which is why that call comes first in this method.
        title.setText("Add/Edit Address");
        firstNameEditText.requestFocus();

        // Pre-fill city and pin code from the application-wide values when present. In edit mode,
        // populateFields runs afterwards and overwrites both with the stored address.
        if(!Utils.isNullString(applicationClass.getCity())){
            cityEditText.setText(""+applicationClass.getCity());
        }
        if(!Utils.isNullString(applicationClass.getPostalCode())){
            pincodeEditText.setText(""+applicationClass.getPostalCode());
        }

        // The button label reflects the mode: "SAVE" when editing an existing address, "ADD" when
        // creating one.
        if(!isNewAddress){
            saveButton.setText("SAVE");
            populateFields();
        }
        else{
            saveButton.setText("ADD");
        }

    }

    /**
     * Copies each stored part back into its field, the reverse of the setter sequence used on
     * save.
     */
    private void populateFields() {
        firstNameEditText.setText(userDetailPojo.getFirst_name());
        lastNameEditText.setText(userDetailPojo.getLast_name());
        emailEditText.setText(userDetailPojo.getEmail_id());
        houseNoEditText.setText(userDetailPojo.getShipping_house_no());
        streetNameEditText.setText(userDetailPojo.getShipping_street());
        landmarkEditText.setText(userDetailPojo.getShipping_landmark());
        cityEditText.setText(userDetailPojo.getShipping_city());
        pincodeEditText.setText(userDetailPojo.getShipping_postal_code());
    }

    private void initActionBar() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        title=(TextView)findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar actionBar =getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The empty title hides the default action bar text, so only the custom toolbar TextView
        // is visible.
        setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){

            // Closing via the up arrow uses the reverse slide animation, matching onBackPressed.
            case android.R.id.home:
                finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            // The toolbar add action repeats the save button's snapshot, validate and return
            // sequence. It reports the item as handled even when validation fails and the screen
            // stays open.
            case R.id.action_add:
            {
                firstName=firstNameEditText.getText().toString();
                lastname=lastNameEditText.getText().toString();

                email=emailEditText.getText().toString();
                houseNo=houseNoEditText.getText().toString();
                streetname=streetNameEditText.getText().toString();
                landMark=landmarkEditText.getText().toString();
                cityName=cityEditText.getText().toString();
                pinCode=pincodeEditText.getText().toString();
                if(validateFields())
                {
                    if(isNewAddress){
                        userDetailPojo=new UserDetailPojo();
                    }
                    userDetailPojo.setFirst_name(firstName);
                    userDetailPojo.setLast_name(lastname);
                    String streetString="";
                    if(!Utils.isNullString(streetname)){
                        streetString=","+streetname;
                    }
                    String landMarkString="";
                    if(!Utils.isNullString(landMark)){
                        landMarkString=","+landMark;
                    }
                    userDetailPojo.setShipping_address(houseNo+streetString+landMarkString);
                    userDetailPojo.setShipping_house_no(houseNo);
                    userDetailPojo.setShipping_street(streetname);
                    userDetailPojo.setShipping_landmark(landMark);
                    userDetailPojo.setEmail_id(email);
                    userDetailPojo.setShipping_city(cityName);
                    userDetailPojo.setShipping_postal_code(pinCode);

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",userDetailPojo);
                    returnIntent.putExtra("ADD",isNewAddress);
                    returnIntent.putExtra("EDIT_POSITION",editPosition);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }

                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the required fields in a fixed order: first name, last name, house number, street,
     * city, pin code. It stops at the first empty one and shows an error there. Fields before it
     * have their error cleared; fields after it are left untouched. Email and landmark are never
     * checked. Returns true only when all six are non-empty.
     */
    private boolean validateFields() {
        boolean isValid=false;
        if(Utils.isNullString(firstName)){
            firstNameEditText.setError("Please Enter First Name");
        }
        else{
            firstNameEditText.setError(null);
            if(Utils.isNullString(lastname)){
                lastNameEditText.setError("Please Enter Last Name");
            }else {
                lastNameEditText.setError(null);
                if(Utils.isNullString(houseNo)){
                    houseNoEditText.setError("Please Enter Flat/House/Office No");
                }
                else{
                    houseNoEditText.setError(null);
                    if(Utils.isNullString(streetname)){
                        streetNameEditText.setError("Please Enter Street/Society/Office Name");
                    }else{
                        streetNameEditText.setError(null);
                        if(Utils.isNullString(cityName)){
                            cityEditText.setError("Please Enter City Name");
                        }
                        else{
                            cityEditText.setError(null);
                            if(Utils.isNullString(pinCode)){
                                pincodeEditText.setError("Please Pin Code");
                            }
                            else{
                                pincodeEditText.setError(null);
                                isValid=true;
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        // The reverse animation is applied after the default back handling finishes the activity.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
