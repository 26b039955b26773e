// Stand-in for the MyCard payment SDK's MyCardSDK: opens the MyCard payment page for an auth code, for a result.
//
// Protocol (device side):
// - StartPayActivityForResult(sandbox, authCodes): Intent ACTION_VIEW of the MyCard payment page
//   https://www.mycard520.com.tw/MyCardPay/?AuthCode=<authCodes[0]> (sandbox: https://test.mycard520.com.tw/...),
//   extras "authCode" (String, authCodes[0]) and "sandbox" (boolean); startActivityForResult(intent, 9999).
// - The answer is the result Intent (RESULT_OK) with the String extra Config.PaySDK_Result ("PaySDK_Result"):
//   JSON with returnCode, payResult, amount, myCardTradeNO, facTradeSeq, currency, myCardType, promoCode,
//   paymentType, returnMsg; the caller reads it in onActivityResult.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MyCardSDK {

    public static final int REQUEST_CODE = 9999;
    public static final String PAY_URL = "https://www.mycard520.com.tw/MyCardPay/?AuthCode=";
    public static final String SANDBOX_PAY_URL = "https://test.mycard520.com.tw/MyCardPay/?AuthCode=";

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandbox, String[] authCodes) {
        String authCode = authCodes[0];
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((sandbox ? SANDBOX_PAY_URL : PAY_URL) + Uri.encode(authCode)));
        intent.putExtra("authCode", authCode);
        intent.putExtra("sandbox", sandbox);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
