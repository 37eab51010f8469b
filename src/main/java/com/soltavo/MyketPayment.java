/*
 * Runs Myket in-app billing in one of two modes, chosen by the constructor: buy a single product,
 * or restore the purchases the user already owns. Both constructors start IabHelper setup
 * asynchronously and only continue from its callback, either into the purchase flow or into an
 * inventory query. The purchase and inventory listeners pass the purchases to
 * submitMyketTransactionToServer. That task reports revenue, posts the purchase data to the API,
 * and on a "success" reply consumes consumable items and restarts the app at SplashActivity. The
 * developer payload written at purchase time carries "consumable" and "price" into those later
 * steps.
 */
package com.soltavo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.soltavo.Tools.AsyncTaskExecutorService;
import com.soltavo.Tools.CustomProgressDialog;
import com.soltavo.Tools.DialogHelper;
import com.soltavo.Tools.Utils;

import ir.metrix.Metrix;
import ir.metrix.messaging.RevenueCurrency;
import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.IabResult;
import ir.myket.billingclient.util.Inventory;
import ir.myket.billingclient.util.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyketPayment {
    // The helper object
    private IabHelper mHelper;

    /**
     * The activity that hosts the billing flow and shows the error dialogs; it is shared by every
     * listener below.
     */
    private AppCompatActivity mContext;

    /**
     * Purchase mode: the purchase is launched only after setup reports success, so a setup failure
     * shows a network dialog and nothing else happens.
     */
    public MyketPayment(AppCompatActivity context, String myket_public_key,
                        String itemDes,
                        String PRODUCT_ID, double PRODUCT_PRICE,
                        Boolean isConsumable
    ){
        mContext=context;


        mHelper = new IabHelper(mContext, myket_public_key);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    DialogHelper.ShowDialogOnUI(mContext,"اتصال به مایکت برقرار نشد!","ارتباط ناموفق بود، لطفا وضعیت شبکه خود را بررسی نمایید.");
                }
                else{
                    // The payload is saved with the purchase and parsed again later. "consumable"
                    // is stored as the string "1" or "0" because onPostExecute compares
                    // getString("consumable") with "1". "price" is read back with getDouble, so
                    // price 5000 with isConsumable true is stored as consumable "1" and price
                    // 5000.
                    JSONObject extraDataJson=new JSONObject();
                    try {extraDataJson.put("consumable",isConsumable ? "1" : "0");} catch (JSONException e){}
                    try {extraDataJson.put("price",PRODUCT_PRICE);} catch (JSONException e){}
                    // Any exception thrown while launching the flow is caught and its message is
                    // shown to the user.
                    try {mHelper.launchPurchaseFlow(mContext,PRODUCT_ID, mPurchaseFinishedListener,extraDataJson.toString());}
                    catch (Exception e){
                        DialogHelper.ShowDialogOnUI(mContext,"اتصال به مایکت برقرار نشد!",e.getMessage());

                    }
                }

            }});
}

     // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Used only by the restore constructor, after a successful setup.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // A failed query shows nothing and sends nothing to the server.
            if (result.isFailure()) {
            }
            else{
                // Each owned purchase's original JSON string is wrapped as {"item": ...} in an
                // array, and the whole array is sent with isRecheck true. An empty inventory still
                // posts "[]" and still shows the progress dialog.
                JSONArray purchaseArrays=new JSONArray();
                List<Purchase> allPurchases=inventory.getAllPurchases();
                for(int i=0;i<allPurchases.size();i++){
                    try {
                        JSONObject purchaseItemObject=new JSONObject();
                        purchaseItemObject.put("item",allPurchases.get(i).getOriginalJson());
                        purchaseArrays.put(purchaseItemObject);
                    }
                    catch (JSONException ignored){}
                }

                new submitMyketTransactionToServer(purchaseArrays.toString(),true,allPurchases,mContext).execute();
            }


        }
    };

    //Listener that's called when we finish this purchases
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
        // Callback for the purchase flow started by the first constructor.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) return;
            if (result.isFailure()) {
                DialogHelper.ShowDialogOnUI(mContext,"خرید ناموفق بود!",result.getMessage());
                return;
            }

            // A successful result with no Purchase object asks the user to use restore instead of
            // posting anything.
            if (purchase == null) {
                DialogHelper.ShowDialogOnUI(mContext,"خرید شما ثبت نشد!","لطفا بر روی دکمه بازیابی خرید کلیک کنید.");
                return;
            }
            List<Purchase> purchases=new ArrayList<Purchase>();
            purchases.add(purchase);
            // A new purchase is sent as its raw original JSON, not wrapped in an array, with
            // isRecheck false.
            new submitMyketTransactionToServer(purchase.getOriginalJson(),false,purchases,mContext).execute();

        }

    };

    /**
     * Restore mode: the inventory is queried only after setup succeeds, and any exception from the
     * query call is swallowed.
     */
    public MyketPayment(AppCompatActivity context, String myket_public_key){

        mContext = context;
        mHelper=new IabHelper(mContext,myket_public_key);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Problem with connecting to the Myket payment system
                    DialogHelper.ShowDialogOnUI(mContext,"اتصال به مایکت برقرار نشد!","ارتباط ناموفق بود، لطفا وضعیت شبکه خود را بررسی نمایید.");
                }
                else{
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (Exception e) {}

                }

            }});
    }


    /**
     * The constructor runs on the calling thread and shows the progress dialog at once.
     * doInBackground does the network work, and onPostExecute dismisses the dialog whatever the
     * outcome.
     */
    public class submitMyketTransactionToServer extends AsyncTaskExecutorService<Void, Void, Boolean> {
        String originalJson;
        Boolean isRecheck;
        /**
         * This field shadows the outer mContext; the restart in onPostExecute uses it and casts it
         * to AppCompatActivity, so the caller must pass an activity.
         */
        Context mContext;
        List<Purchase> mPurchases;
        CustomProgressDialog mProgress;
        String authkey;

        public submitMyketTransactionToServer(String originalJson, Boolean isRecheck, List<Purchase> purchases, Context context ){
            this.originalJson=originalJson;
            this.mContext=context;
            this.isRecheck=isRecheck;
            this.mPurchases=purchases;
            SharedPreferences pref=context.getSharedPreferences(Constants.PREF_NAME,0);
            // An empty string is sent when no auth key has been stored.
            this.authkey=pref.getString("authkey","");
            mProgress = new CustomProgressDialog(context);
            mProgress.show();

        }

        @Override
        protected Boolean doInBackground(Void voids) {
            // The result stays false unless the server answers 200 with status "success"; any
            // IOException or JSON error leaves it false.
            Boolean result=false;

            for(int i=0;i<this.mPurchases.size();i++){

                Purchase currentPurchase=this.mPurchases.get(i);
                // The price defaults to 0 when the payload is missing or lacks "price". Revenue is
                // reported as price times 10 in IRR, so a price of 5000 is reported as 50000.
                // Revenue is reported every time the task runs, before the server call and
                // regardless of its answer.
                double price=0;
                try {
                    JSONObject developerPayload=new JSONObject(currentPurchase.getDeveloperPayload());
                    price=developerPayload.getDouble("price");
                }
                catch (JSONException ignored) {}

                Metrix.newRevenue("sgdxm", price*10, RevenueCurrency.IRR,currentPurchase.getToken());
            }

            HttpURLConnection urlConnection = null;
            try {
                URL urlToRequest = new URL(Constants.API_URL+"/d2906971e32aba6f159bcd4220174c0a/index.php/");
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The body is form-encoded; the fourth parameter carries the recheck flag as "1"
                // or "0", and the fifth carries originalJson.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("542358aa9e6d3f1f1e819a4afa5984cd","675cf47308a758679a9f9c8d4112e0a5")
                        .appendQueryParameter("5014caff883853548e62bcb491a1dd1c",authkey)
                        .appendQueryParameter("7e1e6cb01c2157ef829c9d999cdeefa5","f4156240205b02c0e85df53f2a2ccfa2")
                        .appendQueryParameter("f0f60cdf6a8ffbdf04078140a6d036b4",(isRecheck) ? "1" : "0")
                        .appendQueryParameter("fd91aa30aba4e9403344609c367a7379",originalJson);
                // getEncodedQuery yields the percent-encoded key=value&... string, which is
                // written as the POST body.
                String query = builder.build().getEncodedQuery();

                // The body must be written and the stream closed before getResponseCode, which
                // sends the request.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String jsonData = Utils.readStream(in);
                    in.close();
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(jsonData);
                        // A reply without a "status" key throws JSONException and counts as
                        // failure.
                        result = jsonObj.getString("status").equals("success");
                    } catch (JSONException e) {

                    }
                }
            } catch (IOException e) {
            } finally {
                // Disconnecting in finally releases the connection on both success and exception.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            mProgress.dismiss();
            // On failure the dialog is simply dismissed; no message is shown and nothing is
            // consumed.
            if(result){
                for(int i=0;i<this.mPurchases.size();i++){
                    Purchase currentPurchase=this.mPurchases.get(i);
                    JSONObject developerPayload;
                    boolean shouldConsume=false;
                    try {
                        // A purchase whose payload cannot be parsed, or has no "consumable" key,
                        // is skipped and never consumed.
                        developerPayload=new JSONObject(currentPurchase.getDeveloperPayload());
                        shouldConsume=developerPayload.getString("consumable").equals("1");
                    }
                    catch (JSONException e) {continue;}
                    try {
                        developerPayload.getDouble("price");
                    }
                    catch (JSONException ignored) {}

                    if(shouldConsume){
                        // Consumption goes through the outer mHelper, so it depends on disconnect
                        // not having been called.
                        consumeProduct(currentPurchase);
                    }
                }

                // The task is cleared and the app restarts at SplashActivity, then the calling
                // activity is finished.
                Intent intent = new Intent(mContext, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                ((AppCompatActivity) mContext).finish();

            }
        }
    }

    /**
     * After this call every listener returns early because mHelper is null.
     */
    public void disconnect(){
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }



    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Returns early if the helper was disposed of while consumption was running; the
                // outcome is not acted on in either branch.
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                    }
                    else {
                    }
                }
            };

    /**
     * Any exception is swallowed, including one from calling consumeAsync on a null helper after
     * disconnect.
     */
    private void consumeProduct(Purchase p) {

        try {
            mHelper.consumeAsync(p, mConsumeFinishedListener);
        }
        catch (Exception e) {

        }
    }

}
