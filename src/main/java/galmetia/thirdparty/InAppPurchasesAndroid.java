/*
 * Wraps the Google Play billing helper behind InAppPurchasesInterface for a libGDX game. boot sets
 * up billing once; after that, checkRefunds, restoreProducts and purchase each query or change the
 * store asynchronously and report back through listeners. Store callbacks arrive off the game
 * thread, so every listener call is posted to the render thread with Gdx.app.postRunnable. A
 * single locked flag lets only one operation run at a time, and purchases requested while it is
 * held are queued and replayed one by one as operations finish. Without a non-blank license no
 * helper is created, and each public method only logs and returns.
 */
package galmetia.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.helper.IabHelper;
import com.android.vending.billing.helper.IabResult;
import com.android.vending.billing.helper.Inventory;
import com.android.vending.billing.helper.Purchase;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import galmetia.Log;

import java.util.ArrayList;
import java.util.List;

public final class InAppPurchasesAndroid implements InAppPurchasesInterface
{
    /**
     * Used to launch the purchase flow and to run inventory queries and dialogs on the Android UI
     * thread.
     */
    private final Activity activity;
    /**
     * Fixed at construction. When it is false, helper stays null, so every public method checks it
     * before touching helper.
     */
    private final boolean hasLicense;
    private IabHelper helper;
    /**
     * Kept from boot. The refund and restore scans look only at these SKUs, so an owned product
     * that is not listed here is never reported.
     */
    private String[] productSkuList;
    /**
     * locked is true while one billing operation is in flight and keeps operations from
     * overlapping. available records whether setup succeeded and gates every operation. booted
     * stops boot from running a second time.
     */
    private boolean locked, available, booted;
    /**
     * Set by boot and told of boot and purchase results. Refunds and restores report to the
     * listener passed into their own calls instead.
     */
    private InAppPurchaseListener listener;
    /**
     * Parallel queues for purchases requested while locked. Index i of each array belongs to the
     * same request, so both are always pushed and popped together.
     */
    private final Array<String> pendingPurchaseSkus = new Array<String>();
    private final Array<ProductType> pendingPurchaseProductTypes = new Array<ProductType>();

    /**
     * Instantiates this class.
     * @param activity The activity where the transactions are going to be processed.
     * @param license You should obtain this value from the Google Play site.
     */
    public InAppPurchasesAndroid(Activity activity, String license)
    {
        if (activity == null)
        {
            throw new IllegalArgumentException("Activity cannot be null");
        }

        this.activity = activity;

        // A null or whitespace-only license, such as "  ", which trims to empty, disables billing
        // instead of throwing. A null activity, by contrast, throws.
        hasLicense = (license != null && !license.trim().equals(""));

        if (hasLicense == true)
        {
            helper = new IabHelper(activity, license);
        }
        else
        {
            Log.error("Ignoring construction. In-app purchases does not have a license.");
        }
    }

    /**
     * Forwards the hosting activity's result to the helper so it can complete a purchase flow
     * launched in purchase. Returns whether the helper handled it, or false when unlicensed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring onActivityResult request. In-app purchases does not have a license.");
            return false;
        }

        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy()
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring onDestroy request. In-app purchases does not have a license.");
            return;
        }

        helper.dispose();
    }

    /**
     * Runs billing setup only once. locked is set before the asynchronous setup, so a call made
     * while setup is running is refused. booted refuses any call after setup finishes, even a
     * failed one.
     */
    @Override
    public void boot(final String[] productSkuList, final InAppPurchaseListener listener)
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring boot request. In-app purchases does not have a license.");
            return;
        }

        if (booted == true || locked == true)
        {
            Log.error("Cannot boot, in app purchases already finished booting or is currently booting");
            return;
        }

        locked = true;
        this.listener = listener;
        this.productSkuList = productSkuList;

        helper.startSetup
        (
            new IabHelper.OnIabSetupFinishedListener()
            {
                @Override
                public void onIabSetupFinished(final IabResult result)
                {
                    // A failed setup is only traced here. The outcome still reaches the listener
                    // below as available false.
                    if (!result.isSuccess())
                    {
                        Log.trace("In-app Billing not available: " + result.getMessage());
                    }

                    // The flags and the listener are updated on the libGDX render thread rather
                    // than on the billing callback's thread.
                    Gdx.app.postRunnable
                    (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                locked = false;
                                booted = true;
                                // If this is false, refunds, restores and purchases stay blocked
                                // for good, because boot cannot be run again.
                                available = result.isSuccess();

                                if (listener != null)
                                {
                                    listener.onBootFinished(available);
                                }
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * Finds listed SKUs the store reports as owned but not in the purchased state, consumes them
     * so they leave the inventory, and reports each one to the given listener. Like
     * restoreProducts, it refuses to run while another operation holds the lock rather than
     * queuing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void checkRefunds(final RefundListener listener)
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring checkRefunds request. In-app purchases does not have a license.");
            return;
        }

        if (locked == true)
        {
            Log.error("Cannot check refunds, in app purchases are currently locked");
            return;
        }

        if (available == false)
        {
            Log.error("Cannot check refunds, iap not available or did not boot up");
            return;
        }

        Log.trace("Checking refunds...");

        locked = true;

        // The inventory query is launched on the Android UI thread, and its callback then hands
        // results back to the render thread.
        activity.runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Passing false skips fetching product details, since only ownership data is
                    // needed here.
                    helper.queryInventoryAsync
                    (
                        false,
                        new IabHelper.QueryInventoryFinishedListener()
                        {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, final Inventory inventory)
                            {
                                if (result.isFailure())
                                {
                                    Log.trace("Check refunds failed: " + result.getMessage());
                                    // On failure the lock is released directly in the callback and
                                    // no listener hears anything, so to the caller a failed check
                                    // looks like no refunds.
                                    locked = false;
                                }
                                else
                                {
                                    // These two lists grow together, so each reported SKU has a
                                    // matching purchase to consume.
                                    final Array<String> refundedProductSkus = new Array<String>();
                                    final ArrayList<Purchase> consumeList = new ArrayList<Purchase>();

                                    for (String sku : productSkuList)
                                    {
                                        if (inventory.hasPurchase(sku))
                                        {
                                            Purchase purchase = inventory.getPurchase(sku);

                                            if (purchase.getPurchaseState() != 0) // Not in the purchased state
                                            {
                                                refundedProductSkus.add(sku);
                                                consumeList.add(purchase);
                                            }
                                        }
                                    }

                                    // Consumption runs only when something was refunded. Otherwise
                                    // the else branch just unlocks and replays a pending purchase.
                                    if (consumeList.size() > 0)
                                    {
                                        helper.consumeAsync
                                        (
                                            consumeList,
                                            new IabHelper.OnConsumeMultiFinishedListener()
                                            {
                                                @Override
                                                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
                                                {
                                                    // Results are matched to purchases by index, so both
                                                    // lists must have the same length before any result
                                                    // is handled.
                                                    if (purchases.size() == results.size())
                                                    {
                                                        for (int i = 0, n = purchases.size(); i < n; i++)
                                                        {
                                                            if (results.get(i).isFailure())
                                                            {
                                                                Log.trace("Purchase consume failed: " + results.get(i).getMessage());
                                                            }
                                                            else
                                                            {
                                                                // Only successfully consumed purchases are erased
                                                                // from the inventory copy; failed ones are just
                                                                // traced. Every collected SKU is still reported
                                                                // below either way.
                                                                inventory.erasePurchase(purchases.get(i).getSku());
                                                            }
                                                        }

                                                        Gdx.app.postRunnable
                                                        (
                                                            new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    locked = false;

                                                                    if (listener != null)
                                                                    {
                                                                        for (String sku : refundedProductSkus)
                                                                        {
                                                                            listener.onProductRefunded(sku);
                                                                        }
                                                                    }

                                                                    // Finishing an operation replays at most one queued
                                                                    // purchase, and that purchase replays the next one
                                                                    // when it completes.
                                                                    processPending();
                                                                }
                                                            }
                                                        );
                                                    }
                                                }
                                            }
                                        );
                                    }
                                    else
                                    {
                                        Gdx.app.postRunnable
                                        (
                                            new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    locked = false;
                                                    processPending();
                                                }
                                            }
                                        );
                                    }
                                }
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * Reports every listed SKU the store shows in the purchased state so that earlier purchases
     * can be granted again. Nothing is consumed here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void restoreProducts(final RestoreListener listener)
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring restoreProducts request. In-app purchases does not have a license.");
            return;
        }

        if (locked == true)
        {
            Log.error("Cannot restore products, in app purchases are currently locked");
            return;
        }

        if (available == false)
        {
            Log.error("Cannot restore products, iap not available or did not boot up");
            return;
        }

        Log.trace("Restoring products...");

        locked = true;

        activity.runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    helper.queryInventoryAsync
                    (
                        false,
                        new IabHelper.QueryInventoryFinishedListener()
                        {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                            {
                                if (result.isFailure())
                                {
                                    Log.trace("Restore products failed: " + result.getMessage());

                                    // Restore failures are the only ones that show the user a
                                    // dialog; refund and purchase failures are only traced.
                                    showAlert("Error", "Restore failed. Please try again");

                                    // On this path the lock is released and pending purchases are
                                    // replayed on the callback's thread, without being posted.
                                    locked = false;
                                    processPending();
                                }
                                else
                                {
                                    final Array<String> restoredSkus = new Array<String>();

                                    for (String sku : productSkuList)
                                    {
                                        if (inventory.hasPurchase(sku))
                                        {
                                            Purchase purchase = inventory.getPurchase(sku);

                                            // This is the reverse of the refund test in
                                            // checkRefunds, so items in any other state are not
                                            // restored.
                                            if (purchase.getPurchaseState() == 0)
                                            {
                                                restoredSkus.add(sku);
                                            }
                                        }
                                    }

                                    Gdx.app.postRunnable
                                    (
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                locked = false;

                                                if (listener != null)
                                                {
                                                    for (String sku : restoredSkus)
                                                    {
                                                        listener.onProductRestored(sku);
                                                    }
                                                }

                                                processPending();
                                            }
                                        }
                                    );
                                }
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * Launches the store purchase flow for one SKU. If another operation holds the lock, the
     * request is queued and replayed later. If billing is unavailable, the request is dropped with
     * an error.
     */
    @Override
    public void purchase(final String sku, final ProductType productType)
    {
        if (hasLicense == false)
        {
            Log.error("Ignoring purchase request. In-app purchases does not have a license.");
            return;
        }

        if (locked == true)
        {
            // processPending takes queued requests from the end, so the most recent runs first.
            // For example, requests A then B made while locked run B, then A.
            pendingPurchaseProductTypes.add(productType);
            pendingPurchaseSkus.add(sku);
            return;
        }

        // The lock check comes first, so a request made while boot is still running is queued
        // rather than rejected for available being false.
        if (available == false)
        {
            Log.error("Cannot purchase product, iap not available or did not boot up");
            return;
        }

        Log.trace("Purchasing product '" + sku + "' " + productType + "...");

        locked = true;

        // 10001 is the request code attached to this flow's activity result, which comes back
        // through onActivityResult above.
        helper.launchPurchaseFlow
        (
            activity,
            sku,
            10001,
            new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
                {
                    if (result.isFailure())
                    {
                        Log.trace("Error purchasing '" + sku + "': " + result.getMessage());
                        // A failed purchase only unlocks and moves on to the next queued request.
                        // The listener is not told.
                        Gdx.app.postRunnable
                        (
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    locked = false;

                                    processPending();
                                }
                            }
                        );
                    }
                    else
                    {
                        // Consumable purchases are consumed so the same SKU can be bought again.
                        // Consumption runs in the background, and success is reported below
                        // without waiting for it.
                        if (productType == ProductType.Consumable)
                        {
                            helper.consumeAsync
                            (
                                purchase,
                                new IabHelper.OnConsumeFinishedListener()
                                {
                                    @Override
                                    public void onConsumeFinished(final Purchase purchase, IabResult result)
                                    {
                                        if (result.isFailure())
                                        {
                                            Log.trace("Purchase consume failed: " + result.getMessage());
                                        }
                                        else
                                        {
                                            // After a successful consume, the inventory is queried
                                            // again and the SKU is erased from that fresh copy.
                                            helper.queryInventoryAsync
                                            (
                                                false,
                                                new IabHelper.QueryInventoryFinishedListener()
                                                {
                                                    @Override
                                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                                                    {
                                                        if (result.isFailure())
                                                        {
                                                            Log.trace("onQueryInventoryFinished failed: " + result.getMessage());
                                                        }

                                                        inventory.erasePurchase(purchase.getSku());
                                                    }
                                                }
                                            );
                                        }
                                    }
                                }
                            );
                        }

                        // Runs for both product types once the store reports success. It unlocks,
                        // reports the SKU to the boot listener, then replays one queued purchase.
                        Gdx.app.postRunnable
                        (
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    locked = false;

                                    if (listener != null)
                                    {
                                        listener.onProductPurchased(sku);
                                    }

                                    processPending();
                                }
                            }
                        );
                    }
                }
            }
        );
    }

    /**
     * Replays at most one queued purchase, popping the last SKU and its matching type together so
     * the queues stay aligned. The replayed purchase takes the lock again, so the rest wait until
     * it finishes. If billing is unavailable, purchase's own checks drop the popped request.
     */
    private void processPending()
    {
        if (pendingPurchaseSkus.size != 0)
        {
            String sku = pendingPurchaseSkus.pop();
            ProductType productType = pendingPurchaseProductTypes.pop();
            purchase(sku, productType);
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, so it can be called from a billing callback on
     * any thread. The positive button dismisses the dialog by itself, so its handler needs no
     * body.
     */
    private void showAlert(final String title, final String message)
    {
        activity.runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(InAppPurchasesAndroid.this.activity).create();
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    // Back presses and outside taps do not dismiss it; only the Close button does.
                    alertDialog.setCancelable(false);
                    alertDialog.setButton
                    (
                        DialogInterface.BUTTON_POSITIVE,
                        "Close",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i)
                            {
                                // Closes the dialog
                            }
                        }
                    );

                    alertDialog.show();
                }
            }
        );
    }
}
