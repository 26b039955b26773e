// Stand-in for the MyCard payment SDK's Config: the key of the payment result extra.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {

    /** Extra of the result Intent holding the payment result as JSON text. */
    public static final String PaySDK_Result = "PaySDK_Result";
}
