/*
 * Offers two online purchase entries for the logged-in dealer, each opening NPSocialActivity on a
 * portal address that carries an encoded dealer code. Both buttons encode the stored code with
 * getBase64EXOR and put it in the d query value, with t set to d or k. The address goes into
 * NPSocialActivity's static url field before that screen starts, and then this screen finishes.
 * Nothing happens when no dealer code is stored.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class BuyOnlineActivity extends Activity {
    Context context = this;
    Button btn_dealer, btn_dukan;
    /**
     * Overwritten as a side effect of each encode call and read only inside getBase64EXOR.
     */
    int mYear, mMonth, mDay;
    public String url = "";
    String dlrCode;
    SharedPreferences sp_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_online);
        sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
        btn_dealer = findViewById(R.id.btn_dealer);
        btn_dukan = findViewById(R.id.btn_dukan);
        // Read once at creation, so a code changed while this screen is open is not seen.
        dlrCode = sp_password.getString("Code", "").toUpperCase();
        System.out.println("dlrCode :" + dlrCode);

        btn_dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!dlrCode.equalsIgnoreCase("")) {
                    try {
                        String encodeDlrCode = getBase64EXOR(dlrCode);
                        // trim removes the trailing newline that Base64 default flags append. URL
                        // encoding then escapes the '+', '/' and '=' characters of the Base64
                        // alphabet.
                        url = "http://portal.examplevendor.example/online/purchase?d=" + URLEncoder.encode(encodeDlrCode.trim(), "UTF-8") + "&t=d";
                        // Passed through a static field rather than the intent, so it must be set
                        // before startActivity.
                        NPSocialActivity.url = url;
                        Intent i = new Intent(BuyOnlineActivity.this, NPSocialActivity.class);
                        startActivity(i);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn_dukan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!dlrCode.equalsIgnoreCase("")) {
                    try {
                        String encodeDlrCode = getBase64EXOR(dlrCode);
                        NPSocialActivity.url = "http://portal.examplevendor.example/online/purchase?d=" + URLEncoder.encode(encodeDlrCode.trim(), "UTF-8") + "&t=k";
                        Intent i2 = new Intent(BuyOnlineActivity.this, NPSocialActivity.class);
                        context.startActivity(i2);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds two-digit day, then the dealer code padded with '#' to 8 characters, then two-digit
     * month. It XORs each byte with the key bytes, cycling through the key, and Base64-encodes the
     * result. Example: code AB12 on the fifth of March gives 05AB12####03, 12 bytes, where bytes
     * 10 and 11 reuse key bytes 0 and 1. Codes of 8 or more characters are neither padded nor cut.
     */
    public String getBase64EXOR(String dlrCode) {
        final String encrKey = "O5w877a648";
        String decode = null;
        Calendar calender = Calendar.getInstance();
        mYear = calender.get(Calendar.YEAR);
        mMonth = calender.get(Calendar.MONTH);
        mDay = calender.get(Calendar.DAY_OF_MONTH);
        // Rebuilds today's date at midnight. Date takes years since 1900 and a zero-based month,
        // the same base Calendar.MONTH uses, so March formats as 03.
        Date date = new Date(mYear - 1900, mMonth, mDay);
        String Day = android.text.format.DateFormat.format("dd", date).toString();
        String Month = android.text.format.DateFormat.format("MM", date).toString();
        int length = dlrCode.length();
        String afterAppend = dlrCode;
        // pad the dealer code with '#' up to 8 characters
        if (length < 8) {
            StringBuffer s = new StringBuffer(dlrCode);
            // Appends one '#' for each index from the code's length up to 7, for example 5 marks
            // for a 3-character code.
            for (int i = dlrCode.length(); i <= 7; i++) {
                s.append("#");
                afterAppend = s.toString();
            }
        }

        afterAppend = Day.concat(afterAppend);
        afterAppend = afterAppend.concat(Month);

        byte[] encrypted = new byte[(length * 2)];
        // getBytes uses the platform default charset, so a non-ASCII character in the code becomes
        // several bytes and shifts which key byte lines up with later bytes.
        byte[] inputData = afterAppend.getBytes();
        byte[] key = encrKey.getBytes();

        byte[] output = new byte[inputData.length];
        for (int i = 0; i < inputData.length; i++) {
            output[i] = (byte) (inputData[i] ^ key[i % key.length]);
        }
        // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline.
        decode = Base64.encodeToString(output, 0);
        System.out.println("Encode :" + decode);
        return decode;
    }

}
