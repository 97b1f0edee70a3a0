package galmetia.thirdparty;

/** A platform's in-app purchases. */
public interface InAppPurchasesInterface {
	enum ProductType {
		Consumable, NonConsumable
	}

	interface InAppPurchaseListener {
		void onBootFinished(boolean available);

		void onProductPurchased(String sku);
	}

	interface RefundListener {
		void onProductRefunded(String sku);
	}

	interface RestoreListener {
		void onProductRestored(String sku);
	}

	/** Connects to the store for the products; the listener hears whether purchases are available. */
	void boot(String[] productSkuList, InAppPurchaseListener listener);

	void checkRefunds(RefundListener listener);

	void restoreProducts(RestoreListener listener);

	void purchase(String sku, ProductType productType);
}
