// Stand-in for ONE store's IInAppPurchaseService: the binder interface of the ONE store billing service (com.skt.skaf.OA00018282).
//
// Only the interface and its Stub: the service itself is supplied by whoever binds it (a run registers a Stub
// subclass through Robolectric). Stub.asInterface answers the binder's local interface (queryLocalInterface);
// there is no cross-process proxy. Bundle keys are the ones OneStoreHelperV5 reads: responseCode,
// productDetailList, purchaseIntent, purchaseDetailList, purchaseSignatureList, continuationKey.
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppPurchaseService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType,
                             String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    abstract class Stub extends Binder implements IInAppPurchaseService {

        public static final String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppPurchaseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IInAppPurchaseService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
