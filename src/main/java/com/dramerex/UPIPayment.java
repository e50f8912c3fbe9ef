package com.dramerex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Order state (upiid, transactionId, amount_of, dialog) lives in fields because several separate
 * callbacks share it. The get_user network callback writes it, the dialog card listeners read it
 * later, and onActivityResult reads it again after the payment app returns.
 */
public class UPIPayment extends AppCompatActivity {

    private RelativeLayout amount_field;
    private TextView level_txt;
    private EditText amount;
    private Button btn_submit;
    private Button btn_refresh;
    private TextView wallet_balance, responce_;
    /**
     * upiid is the payee address returned by get_user. userName, loginToken and loginType come
     * from the launching intent and are posted as unm, ltk and lt to both backend endpoints.
     */
    private String upiid, userName, loginToken, loginType;
    String payeeMCC;
    private String payeeName;
    private String payeeAddress;
    private String transactionNote;
    private String currencyUnit;
    private TextView responce;
    private String amount_of;
    String orderIdString;
    Dialog dialog;
    ImageView back2;
    /**
     * Order reference used in three places: as tr (and tid on the bhim card) in the UPI link, and
     * as ORDERID in every postresp call. It starts as the current epoch milliseconds, and a 200
     * reply from get_user replaces it with the server's order_id.
     */
    String transactionId;
    private CardView phonepe, gpay, bhim, paytm;
    /**
     * Request codes let onActivityResult tell which card launched the payment app. They must
     * differ from one another and from GOOGLE_PAY_REQUEST_CODE (123), or two result branches would
     * both handle the same return.
     */
    private static final int REQ_UPIPAYMENT = 1;
    private static final int REQ_UPIPAYMENT_PHONEPE = 2;
    private static final int REQ_UPIPAYMENT_PAYTM = 3;
    int integerAmount;
    final int UPI_PAYMENT = 0;


    String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    String PHONEPE_PACKAGE_NAME = "com.phonepe.app";
    String PAYTM_PACKAGE_NAME = "net.one97.paytm";
    int GOOGLE_PAY_REQUEST_CODE = 123;

    String googleVPA = "";
    String PaytmVPA = "";
    String PhonePeVPA = "";
    String BhimVPA = "";


    String mainwallet, ecomwallet, log_code, getaddress, u_id, amt, txnAmt, trxt, user_type;
    SharedPreferences prefs_register;

    /**
     * Binds the form views, restores transactionId and reads the login extras. All payment work
     * starts from the submit listener registered here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayment);

        amount = findViewById(R.id.amount);
        btn_submit = findViewById(R.id.btn_submit);
        wallet_balance = findViewById(R.id.wallet_balance);
        responce_ = findViewById(R.id.responce_);
        btn_refresh = findViewById(R.id.btn_refresh);
        amount_field = findViewById(R.id.amount_field);
        level_txt = findViewById(R.id.level_txt);

        // The default reference is the current time in milliseconds. When the activity is
        // recreated, the saved value replaces it, so a result that arrives afterwards is still
        // posted with the reference the payment was started under.
        transactionId = String.valueOf(System.currentTimeMillis());
        if (savedInstanceState != null) transactionId = savedInstanceState.getString("transactionId", transactionId);
        // Login details come from the intent that started this activity, and every backend request
        // in this class sends them.
        userName = getIntent().getStringExtra("UNM");
        loginToken = getIntent().getStringExtra("LTK");
        loginType = getIntent().getStringExtra("LT");


        // Each click builds a fresh order id and, for non-empty input, makes one get_user request.
        // A click before an earlier reply arrives sends a second request.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar c = Calendar.getInstance();
                // The ddMMyyyy pattern formats the current day as eight digits, day first.
                SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
                String date = df.format(c.getTime());

                Random rand = new Random();

                int min = 1000;
                int max = 9999;
                // (max - min) + 1 is 9000, so nextInt returns 0 to 8999. Adding 1000 gives a
                // four-digit value from 1000 to 9999.
                int randomNum = rand.nextInt((max - min) + 1) + min;


                // Eight date digits followed by four random digits give a twelve-character id. The
                // requests in this class send transactionId, not this value.
                orderIdString = date + randomNum;


                // Only an empty field is rejected here. Any other text is posted exactly as typed,
                // so the minimum amount is checked only after the server replies.
                if (!amount.getText().toString().equals("")) {

                    AndroidNetworking.post("https://backend.example/dashboard/AppC/get_user")
                            .addBodyParameter("amount", amount.getText().toString())

                            .addBodyParameter("unm", userName)
                            .addBodyParameter("ltk", loginToken)
                            .addBodyParameter("lt", loginType)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {

                                        // getInt throws JSONException when status is missing or
                                        // not numeric. The catch below only prints that exception.
                                        int rp_status = response.getInt("status");


                                        // Any status other than 200 leaves the form as it was and
                                        // shows no message.
                                        if (rp_status == 200 ) {

                                            upiid = response.getString("upiid");
                                            // The server's order_id overwrites the time-based
                                            // transactionId. The UPI link and the later postresp
                                            // call therefore both carry the backend's reference.
                                            transactionId = response.getString("order_id");

                                            // The form is hidden before the minimum check. An
                                            // amount under 500 still ends with only the refresh
                                            // button showing, and no chooser opens.
                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);

                                            // parseInt reads the field again rather than the
                                            // server reply. It accepts only a whole number, so a
                                            // value such as 500.50 does not parse.
                                            integerAmount = Integer.parseInt(amount.getText().toString());

                                            // For example, 500 opens the chooser dialog, while 499
                                            // only shows the minimum-amount toast.
                                            if (integerAmount >= 500 ) {


                                                // A new dialog is built on every successful submit
                                                // and stored in the field. The result handlers can
                                                // then dismiss whichever chooser is current.
                                                dialog = new Dialog(UPIPayment.this, R.style.AppBaseTheme);
                                                dialog.setContentView(R.layout.upi_dialog);

                                                back2 = dialog.findViewById(R.id.back2);
                                                bhim = dialog.findViewById(R.id.bhim);
                                                gpay = dialog.findViewById(R.id.gpay);
                                                phonepe = dialog.findViewById(R.id.phonepe);
                                                paytm = dialog.findViewById(R.id.paytm);


                                                // Closing the chooser leaves the form hidden, so the
                                                // refresh button is the only visible control.
                                                back2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                // This card builds the link by hand with Uri.encode
                                                // on each value and targets an explicit component
                                                // rather than a package. Unlike the other three
                                                // cards, it also sends tid and a non-empty mc.
                                                bhim.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The payee fields are set on each click, so they
                                                        // reflect the upiid from the latest successful
                                                        // submit.
                                                        payeeAddress = upiid;
                                                        payeeName = "Acme Games";
                                                        amount_of = amount.getText().toString();
                                                        transactionNote = "Ok";
                                                        currencyUnit = "INR";
                                                        payeeMCC = "4814";


                                                        Uri uri = Uri.parse("upi://pay?pa=" + Uri.encode(payeeAddress) + "&pn=" + Uri.encode(payeeName) + "&mc=" + payeeMCC + "&tid=" + Uri.encode(transactionId)
                                                                + "&tr=" + Uri.encode(transactionId) + "&tn=" + Uri.encode(transactionNote) + "&am=" + Uri.encode(amount_of) + "&cu=" + currencyUnit);

                                                        try {

                                                            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                            // setClassName names both the package and the
                                                            // activity, so only that exact activity can receive
                                                            // the intent. Its result returns under
                                                            // REQ_UPIPAYMENT.
                                                            upiPayIntent.setClassName("in.org.npci.upiapp", "in.org.npci.upiapp.HomeActivity");
                                                            startActivityForResult(upiPayIntent, REQ_UPIPAYMENT);


                                                        } catch (ActivityNotFoundException e) {
                                                            Toast.makeText(UPIPayment.this, "UPI Payment App Not Installed", Toast.LENGTH_SHORT).show();
                                                        }


                                                    }
                                                });


                                                // Builds the link with appendQueryParameter, which
                                                // encodes each value itself, so upiid and
                                                // transactionId are passed raw. The result returns
                                                // under GOOGLE_PAY_REQUEST_CODE.
                                                gpay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {


                                                        // The amount field is hidden but not yet cleared at
                                                        // this point, so it still holds the submitted text.
                                                        amount_of = amount.getText().toString();


                                                        Uri uri = Uri.parse("upi://pay").buildUpon()
                                                                .appendQueryParameter("pa", upiid)
                                                                .appendQueryParameter("pn", "Acme Games")
                                                                .appendQueryParameter("mc", "")
                                                                .appendQueryParameter("tr", transactionId)
                                                                .appendQueryParameter("tn", "Ok")
                                                                .appendQueryParameter("am", amount_of)
                                                                .appendQueryParameter("cu", "INR")
                                                                .build();
                                                        try {
                                                            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                                                            upiPayIntent.setData(uri);
                                                            upiPayIntent.setPackage(GOOGLE_PAY_PACKAGE_NAME);
                                                            startActivityForResult(upiPayIntent, GOOGLE_PAY_REQUEST_CODE);
                                                        } catch (ActivityNotFoundException e) {
                                                            Toast.makeText(UPIPayment.this, "UPI Payment App Not Installed", Toast.LENGTH_SHORT).show();

                                                        }


                                                    }
                                                });

                                                // Sends the same link as the gpay card. Only the
                                                // target package and the request code,
                                                // REQ_UPIPAYMENT_PHONEPE, differ.
                                                phonepe.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        amount_of = amount.getText().toString();

                                                        Uri uri = Uri.parse("upi://pay").buildUpon()
                                                                .appendQueryParameter("pa", upiid)
                                                                .appendQueryParameter("pn", "Acme Games")
                                                                .appendQueryParameter("mc", "")
                                                                .appendQueryParameter("tr", transactionId)
                                                                .appendQueryParameter("tn", "Ok")
                                                                .appendQueryParameter("am", amount_of)
                                                                .appendQueryParameter("cu", "INR")
                                                                .build();
                                                        try{
                                                            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);

                                                            // set uri made in above step with intent
                                                            upiPayIntent.setData(uri);

                                                            upiPayIntent.setPackage(PHONEPE_PACKAGE_NAME);

                                                            startActivityForResult(upiPayIntent, REQ_UPIPAYMENT_PHONEPE);
                                                        }catch (ActivityNotFoundException e) {
                                                            Toast.makeText(UPIPayment.this, "UPI Payment App Not Installed", Toast.LENGTH_SHORT).show();
                                                        }





                                                    }
                                                });

                                                // Uses the same link shape as the gpay card, except
                                                // that pn carries a different payee name. The result
                                                // returns under REQ_UPIPAYMENT_PAYTM.
                                                paytm.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {


                                                        amount_of = amount.getText().toString();


                                                        Uri uri = Uri.parse("upi://pay").buildUpon()
                                                                .appendQueryParameter("pa", upiid)
                                                                .appendQueryParameter("pn", "Northwind Traders")
                                                                .appendQueryParameter("mc", "")
                                                                .appendQueryParameter("tr", transactionId)
                                                                .appendQueryParameter("tn", "Ok")
                                                                .appendQueryParameter("am", amount_of)
                                                                .appendQueryParameter("cu", "INR")
                                                                .build();
                                                        try {
                                                            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                                                            upiPayIntent.setData(uri);
                                                            upiPayIntent.setPackage(PAYTM_PACKAGE_NAME);
                                                            startActivityForResult(upiPayIntent, REQ_UPIPAYMENT_PAYTM);
                                                        } catch (ActivityNotFoundException e) {
                                                            Toast.makeText(UPIPayment.this, "UPI Payment App Not Installed", Toast.LENGTH_SHORT).show();

                                                        }

                                                    }
                                                });


                                                // The dialog stays open while the payment app runs.
                                                // Each result branch dismisses it when its result
                                                // arrives.
                                                dialog.show();

                                            }else{
                                                Toast.makeText(UPIPayment.this, "Minimum Amount 500 Required", Toast.LENGTH_SHORT).show();
                                            }


                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only printed. Every JSON read
                                        // happens before the views are hidden, so the form stays
                                        // visible and the user can submit again.
                                        e.printStackTrace();

                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // On a transport failure, no order reference is received, the
                                    // form stays visible, and the user can submit again.
                                    Toast.makeText(UPIPayment.this, "Order not created: network error", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });



    }

    /**
     * Has four independent if blocks, one for each request code (1, 123, 2, 3), and all follow the
     * same flow. On RESULT_OK with data, the app's response extra is posted to postresp, labelled
     * by payThrough. Any other result code hides the form, clears the amount and dismisses the
     * chooser. RESULT_OK with null data does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Calling super keeps the framework's own result dispatch working, such as delivery to
        // fragments that started an activity for result.
        super.onActivityResult(requestCode, resultCode, data);
            if (REQ_UPIPAYMENT == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    // The response extra is whatever text the payment app returns. It is forwarded
                    // unparsed, so the server decides whether the payment counts as successful.
                    trxt = data.getStringExtra("response");

                    AndroidNetworking.post("https://backend.example/dashboard/AppC/postresp")
                            .addBodyParameter("unm", userName)
                            .addBodyParameter("ltk", loginToken)
                            .addBodyParameter("lt", loginType)
                            .addBodyParameter("payThrough", "BHIM")
                            .addBodyParameter("upiresponse", trxt)
                            .addBodyParameter("ORDERID", transactionId)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Here status is compared as the string success, unlike
                                        // the numeric status from get_user. getString throws
                                        // JSONException if the key is absent, and the catch only
                                        // prints it.
                                        if (response.getString("status").equals("success")) {

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);

                                            String apiStatus = response.getString("apiStatus");
                                            if (dialog != null) dialog.dismiss();
                                            // On the success path, apiStatus becomes the dialog
                                            // title. Confirming clears the amount, sends a local
                                            // broadcast and enables the submit button.
                                            new SweetAlertDialog(UPIPayment.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(apiStatus).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    amount.getText().clear();
                                                    // A LocalBroadcastManager broadcast with action
                                                    // message_subject_intent reaches only receivers
                                                    // registered through LocalBroadcastManager in this
                                                    // app's process.
                                                    Intent intent = new Intent("message_subject_intent");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    LocalBroadcastManager.getInstance(UPIPayment.this).sendBroadcast(intent);
                                                    btn_submit.setEnabled(true);
                                                    sDialog.dismiss();
                                                }
                                            }).show();

                                        } else {

                                            // A non-success status still hides the form and clears
                                            // the amount. The toast joins UPI Payment directly to
                                            // apiStatus, with no space between them.
                                            String apiStatus = response.getString("apiStatus");

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);
                                            amount.getText().clear();
                                            if (dialog != null) dialog.dismiss();

                                            Toast.makeText(UPIPayment.this, "UPI Payment" + apiStatus, Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // If this post fails, the response is not sent again. trxt
                                    // keeps it only until the next result overwrites it.
                                    Toast.makeText(UPIPayment.this, "UPI Payment not recorded: network error", Toast.LENGTH_SHORT).show();
                                }
                            });
                }

            } else {
                // Any result code other than RESULT_OK, such as a cancelled payment, lands here.
                // Nothing is posted to the backend in this case.
                Log.d(TAG, "UPI Payment failed");
                btn_refresh.setVisibility(View.VISIBLE);
                amount.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                amount_field.setVisibility(View.GONE);
                level_txt.setVisibility(View.GONE);
                amount.getText().clear();
                if (dialog != null) dialog.dismiss();
            }
        }

        // Follows the same flow as the bhim branch, but also shows the raw response text in
        // responce_ before posting it.
        if (GOOGLE_PAY_REQUEST_CODE == requestCode){
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    trxt = data.getStringExtra("response");
                    // responce_ is set only in this branch, so results from the other cards leave
                    // it as it was.
                    responce_.setText(trxt);

                    AndroidNetworking.post("https://backend.example/dashboard/AppC/postresp")
                            .addBodyParameter("unm", userName)
                            .addBodyParameter("ltk", loginToken)
                            .addBodyParameter("lt", loginType)
                            .addBodyParameter("payThrough", "GooglePay")
                            .addBodyParameter("upiresponse", trxt)
                            .addBodyParameter("ORDERID", transactionId)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("status").equals("success")) {

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);

                                            String apiStatus = response.getString("apiStatus");
                                            if (dialog != null) dialog.dismiss();
                                            new SweetAlertDialog(UPIPayment.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(apiStatus).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    amount.getText().clear();
                                                    Intent intent = new Intent("message_subject_intent");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    LocalBroadcastManager.getInstance(UPIPayment.this).sendBroadcast(intent);
                                                    btn_submit.setEnabled(true);
                                                    sDialog.dismiss();
                                                }
                                            }).show();
                                        } else {

                                            String apiStatus = response.getString("apiStatus");

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);
                                            amount.getText().clear();
                                            if (dialog != null) dialog.dismiss();


                                            Toast.makeText(UPIPayment.this, "UPI Payment" + apiStatus, Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(UPIPayment.this, "UPI Payment not recorded: network error", Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            } else {
                Log.d(TAG, "UPI Payment failed");

                btn_refresh.setVisibility(View.VISIBLE);
                amount.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                amount_field.setVisibility(View.GONE);
                level_txt.setVisibility(View.GONE);
                amount.getText().clear();
                if (dialog != null) dialog.dismiss();
            }

        }

        // Follows the same flow as the bhim branch, posting with payThrough PhonePe.
        if (REQ_UPIPAYMENT_PHONEPE == requestCode){
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    trxt = data.getStringExtra("response");

                    AndroidNetworking.post("https://backend.example/dashboard/AppC/postresp")
                            .addBodyParameter("unm", userName)
                            .addBodyParameter("ltk", loginToken)
                            .addBodyParameter("lt", loginType)
                            .addBodyParameter("payThrough", "PhonePe")
                            .addBodyParameter("upiresponse", trxt)
                            .addBodyParameter("ORDERID", transactionId)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("status").equals("success")) {

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);

                                            String apiStatus = response.getString("apiStatus");
                                            if (dialog != null) dialog.dismiss();
                                            new SweetAlertDialog(UPIPayment.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(apiStatus).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    amount.getText().clear();
                                                    Intent intent = new Intent("message_subject_intent");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    LocalBroadcastManager.getInstance(UPIPayment.this).sendBroadcast(intent);
                                                    btn_submit.setEnabled(true);
                                                    sDialog.dismiss();
                                                }
                                            }).show();
                                        } else {

                                            String apiStatus = response.getString("apiStatus");

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);
                                            amount.getText().clear();
                                            if (dialog != null) dialog.dismiss();


                                            Toast.makeText(UPIPayment.this, "UPI Payment" + apiStatus, Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(UPIPayment.this, "UPI Payment not recorded: network error", Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            } else {
                Log.d(TAG, "UPI Payment failed");

                btn_refresh.setVisibility(View.VISIBLE);
                amount.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                amount_field.setVisibility(View.GONE);
                level_txt.setVisibility(View.GONE);
                amount.getText().clear();
                if (dialog != null) dialog.dismiss();
            }

        }

        // Follows the same flow as the bhim branch, posting with payThrough Paytm.
        if (REQ_UPIPAYMENT_PAYTM == requestCode){
            if (RESULT_OK == resultCode) {
                if (data != null) {

                    trxt = data.getStringExtra("response");

                    AndroidNetworking.post("https://backend.example/dashboard/AppC/postresp")
                            .addBodyParameter("unm", userName)
                            .addBodyParameter("ltk", loginToken)
                            .addBodyParameter("lt", loginType)
                            .addBodyParameter("payThrough", "Paytm")
                            .addBodyParameter("upiresponse", trxt)
                            .addBodyParameter("ORDERID", transactionId)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("status").equals("success")) {

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);

                                            String apiStatus = response.getString("apiStatus");
                                            if (dialog != null) dialog.dismiss();
                                            new SweetAlertDialog(UPIPayment.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(apiStatus).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    amount.getText().clear();
                                                    Intent intent = new Intent("message_subject_intent");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    LocalBroadcastManager.getInstance(UPIPayment.this).sendBroadcast(intent);
                                                    btn_submit.setEnabled(true);
                                                    sDialog.dismiss();
                                                }
                                            }).show();
                                        } else {

                                            String apiStatus = response.getString("apiStatus");

                                            btn_refresh.setVisibility(View.VISIBLE);
                                            amount.setVisibility(View.GONE);
                                            btn_submit.setVisibility(View.GONE);
                                            amount_field.setVisibility(View.GONE);
                                            level_txt.setVisibility(View.GONE);
                                            amount.getText().clear();
                                            if (dialog != null) dialog.dismiss();


                                            Toast.makeText(UPIPayment.this, "UPI Payment" + apiStatus, Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(UPIPayment.this, "UPI Payment not recorded: network error", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            } else {
                Log.d(TAG, "UPI Payment failed");

                btn_refresh.setVisibility(View.VISIBLE);
                amount.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                amount_field.setVisibility(View.GONE);
                level_txt.setVisibility(View.GONE);
                amount.getText().clear();
                if (dialog != null) dialog.dismiss();
            }

        }
    }


    /**
     * Stores transactionId so onCreate can restore it. Without this, a recreated activity would
     * post a fresh millisecond value as ORDERID instead of the order reference the payment app was
     * handling.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("transactionId", transactionId);
    }

    /**
     * After the default back handling, a new MainActivity is started. overridePendingTransition(0,
     * 0) requests no transition animation, and finish closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent gomainActivity = new Intent(this, MainActivity.class);
        overridePendingTransition(0, 0);
        startActivity(gomainActivity);


        finish();
    }

}
