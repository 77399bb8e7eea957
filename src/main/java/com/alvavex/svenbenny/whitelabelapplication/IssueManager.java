/*
 * A singleton that holds the library's products. getInstance(Context) creates it and binds it to
 * the fulfillment service and the download service through the application context. Once the
 * fulfillment binding connects, init runs at once if the app config is already there, or later
 * through a config listener. init requests the library, and the listener objects built here turn
 * the result into mProductList. Whichever of init and the download connection comes last passes
 * the config's progressive-download setting to the download service. ProductDownloadListener moves
 * each issue's state along on the main thread. Download-complete reports are kept in preferences
 * until the backend confirms them.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.alvavex.svenbenny.mibkit.events.DownloadedIssuesEvent;
import com.alvavex.svenbenny.mibkit.services.download.DownloadBinder;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.Listeners;
import com.alvavex.svenbenny.serviceplus.pojos.Folders;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.FolderList;
import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Keeps the library's products: syncs them with the backend through the fulfillment service,
 * downloads and deletes issues through the download service, and tracks the "new" badges.
 */
public class IssueManager {
    public static final String LOG_TAG = "IssueManager";
    /** Preferences of the "new" badges: product id to true while the issue is new. */
    public static final String BADGE_NEW = "BadgeNew";
    /** Key of the number of new issues in the badge preferences. */
    public static final String BADGE_COUNT = "BadgeCount";
    /**
     * Key, inside the BADGE_NEW preferences, of the string set of every issue id any library has
     * listed.
     */
    private static final String KNOWN_ISSUE_IDS = "KnownIssueIds";
    /**
     * Preferences file where each key "issueId:mibId" marks a download-complete report the backend
     * has not yet confirmed.
     */
    private static final String PENDING_DOWNLOAD_COMPLETE = "PendingDownloadComplete";

    /**
     * Assigned once by getInstance(Context); getInstance() returns null before that.
     */
    private static IssueManager sInstance;

    /**
     * Always the application context, so the singleton keeps no activity alive through it; the
     * activity is set separately through setActivity.
     */
    public Context mContext;
    public FragmentActivity mActivity;
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public boolean isFulfillmentServiceBound;
    public FulfillmentService.FulfillmentBinder mFulfillmentBinder;
    public DownloadBinder mDownloadService;
    public LoginPreferences mLoginPreferences;
    public TextView mTextView;
    public boolean emptyListMessageVisibility;
    public List<Folders> foldersData;
    public final FolderList folderList = new FolderList();
    public final MutableLiveData<List<Purchase>> mutableLiveData = new MutableLiveData<>();

    /**
     * Each listener is one object for the manager's whole life, so the service's stored library
     * listener is always this same object.
     */
    public final Listeners.RequestLibraryListener mRequestLibraryListener = new LibraryRequestListener(this);
    public final Listeners.IssueRequestListener mIssueRequestListener = new IssueRequestCallback(this);
    public final Listeners.SubscriptionRequestListener mSubscriptionListener = new IssueSubscriptionCallback(this);
    public final Listeners.SubscriptionRequestListener mActiveSubscriptionsListener = new IssueManagerSubscriptionListener(this);
    public final Listeners.FoldersRequestListener mRequestFolderListener = new FolderRequestListener(this);

    private final ProductList mProductList = new ProductList();
    /**
     * The setter replaces the reference; the list passed in is not copied.
     */
    private ArrayList<Long> mUnpublishedIssueIds = new ArrayList<>();
    private boolean mInitialized;
    private boolean mAutoDeleteExecuting;

    private final ServiceConnection mFulfillmentConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mFulfillmentBinder = (FulfillmentService.FulfillmentBinder) binder;
            isFulfillmentServiceBound = true;
            // init needs the config; when it has not arrived, a listener is registered with the
            // service to wait for it.
            if (mFulfillmentBinder.getService().isAppConfigReceived()) {
                init();
            } else {
                mFulfillmentBinder.getService().addAppConfigRequestListener(new FulfillmentServiceAppConfigListener(IssueManager.this));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder gone, updateProductList and the other requests do nothing until the
            // service connects again.
            mFulfillmentBinder = null;
            isFulfillmentServiceBound = false;
        }
    };

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mDownloadService = (DownloadBinder) binder;
            // Covers the case where init ran before this connection; when init runs later, init
            // applies the setting itself.
            if (mInitialized && mFulfillmentBinder != null) {
                mDownloadService.allowProgressiveDownload(mFulfillmentBinder.getService().getMAppConfig().getProgressive_download());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }
    };

    private IssueManager(Context context) {
        mContext = context.getApplicationContext();
        mLoginPreferences = new LoginPreferences(mContext);
        // Both bindings are asynchronous; the constructor returns before either onServiceConnected
        // runs.
        mContext.bindService(new Intent(mContext, FulfillmentService.class), mFulfillmentConnection, Context.BIND_AUTO_CREATE);
        mContext.bindService(new Intent(mContext, MIBDownloadService.class), mDownloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The manager, once {@link #getInstance(Context)} has made it.
     */
    public static IssueManager getInstance() {
        return sInstance;
    }

    /**
     * synchronized so simultaneous first calls create a single instance; after that the context
     * argument is ignored.
     */
    public static synchronized IssueManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IssueManager(context);
        }
        return sInstance;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Runs once the app config is there: the library is fetched, and with it the products.
     */
    public void init() {
        // The flag is set first, so a download connection arriving after this point applies the
        // progressive-download setting.
        mInitialized = true;
        if (mDownloadService != null) {
            mDownloadService.allowProgressiveDownload(mFulfillmentBinder.getService().getMAppConfig().getProgressive_download());
        }
        // Not forced, so a cached library response may be used.
        updateProductList(false);
    }

    public ProductList getProductList() {
        return mProductList;
    }

    public ArrayList<Long> getUnpublishedIssueIds() {
        return mUnpublishedIssueIds;
    }

    public void setUnpublishedIssueIds(ArrayList<Long> unpublishedIssueIds) {
        mUnpublishedIssueIds = unpublishedIssueIds;
    }

    /**
     * The library's template ("default" until the library is there).
     */
    public String getTemplate_type() {
        if (mFulfillmentBinder != null && mFulfillmentBinder.getService().getMLibrary() != null) {
            return mFulfillmentBinder.getService().getMLibrary().getTemplateType();
        }
        return "default";
    }

    /**
     * The issues that are on the device.
     */
    public List<ProductInfo> getLocalProducts() {
        List<ProductInfo> local = new ArrayList<>();
        for (ProductInfo p : mProductList) {
            // Type 1 products are the ones getSubscriptionProducts returns; every other type
            // counts as an issue here.
            if (p.getType() != 1 && p.isDownloaded()) {
                local.add(p);
            }
        }
        return local;
    }

    public List<ProductInfo> getSubscriptionProducts() {
        List<ProductInfo> subscriptions = new ArrayList<>();
        for (ProductInfo p : mProductList) {
            if (p.getType() == 1) {
                subscriptions.add(p);
            }
        }
        return subscriptions;
    }

    /**
     * Fetches the library again; the products follow it.
     */
    public void updateProductList(boolean forceUpdate) {
        // Without a binding the call does nothing, and the request is not queued for later.
        if (mFulfillmentBinder != null) {
            mFulfillmentBinder.getService().requestLibrary(mRequestLibraryListener, forceUpdate);
        }
    }

    public void updateProductListWithRole(String role, android.app.Dialog dialog, androidx.fragment.app.DialogFragment progressDialog) {
        if (mFulfillmentBinder != null) {
            mFulfillmentBinder.getService().requestLibraryRole(mRequestLibraryListener, role, dialog, progressDialog);
        }
    }

    /**
     * Narrows the library to the products whose title or description holds the query; null or
     * empty shows all.
     */
    public void filterProducts(String query) {
        mProductList.getFilter().filter(query);
    }

    /**
     * Marks the issues the library lists for the first time as new; the first library seen only
     * sets what is known.
     */
    public void updateBadges(Library library) {
        // A library with no issue list changes neither the badges nor the count.
        if (library.getAvailable_issues() == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(BADGE_NEW, Context.MODE_PRIVATE);
        // Null on the first run: no issue is marked new and every listed id becomes known.
        Set<String> known = prefs.getStringSet(KNOWN_ISSUE_IDS, null);
        Set<String> available = new HashSet<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (Long id : library.getAvailable_issues()) {
            available.add(String.valueOf(id));
            // Example: with {1, 2} known and 2 and 3 listed, only 3 is marked new, and the known
            // set becomes {1, 2, 3}.
            if (known != null && !known.contains(String.valueOf(id))) {
                editor.putBoolean(String.valueOf(id), true);
            }
        }
        // The union keeps ids that have left the library, so an issue that is listed again later
        // is not marked new a second time.
        editor.putStringSet(KNOWN_ISSUE_IDS, known == null ? available : union(known, available)).apply();
        int count = 0;
        // apply updates the in-memory preferences at once, so these reads see the badges just
        // written. Only ids listed now are counted; in the example, a count of 1 if only 3 is
        // still marked.
        for (String id : available) {
            if (prefs.getBoolean(id, false)) {
                count++;
            }
        }
        prefs.edit().putInt(BADGE_COUNT, count).apply();
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        Set<String> all = new HashSet<>(a);
        all.addAll(b);
        return all;
    }

    /**
     * Removes the local copies of the issues whose access has expired.
     */
    public void deleteExpiredIssues(Library library) {
        // A null list means there is nothing to remove.
        List<Long> expired = library.getExpiredProducts();
        if (expired == null) {
            return;
        }
        for (ProductInfo p : getLocalProducts()) {
            // Only issues on the device are checked, so expired products that were never
            // downloaded are left as they are.
            if (expired.contains(p.getId())) {
                deleteIssue(p);
            }
        }
    }

    /**
     * Puts a product's state in line with the device: a downloaded issue is ready, one that the
     * download service still fetches is downloading.
     */
    public void fixDownloadState(ProductInfo product) {
        // Subscriptions have no download state.
        if (product.getType() == 1) {
            return;
        }
        // The download service's report wins over the files on disk. A product that is neither
        // downloading nor downloaded keeps its current state.
        if (mDownloadService != null && product.getContentUrl() != null && mDownloadService.isDownloadingIssue(product.getContentUrl())) {
            product.setState(ProductInfo.STATE_DOWNLOADING);
        } else if (product.isDownloaded()) {
            product.setState(ProductInfo.STATE_READY);
        }
    }

    /**
     * An issue deleted in the backend leaves the device and the library.
     */
    public void disableIssues(ProductInfo product) {
        if (product.isDownloaded()) {
            deleteIssue(product);
        }
        // The product leaves the list even when it was never downloaded.
        mProductList.remove(product);
    }

    public void setAutoDeleteExecuting(boolean executing) {
        mAutoDeleteExecuting = executing;
    }

    /**
     * Deletes an issue from the device; it is ready to download again.
     */
    public void deleteIssue(ProductInfo product) {
        // The state changes and the list refreshes right away, while the files are removed on a
        // separate thread.
        product.setState(product.isEntitled() ? ProductInfo.STATE_READY_TO_DOWNLOAD : ProductInfo.STATE_READY_TO_PURCHASE);
        new DeleteIssueThread(new File(product.getIssueDirectory()), this).start();
        mProductList.notifyDataSetChanged();
    }

    public void startDownload(ProductInfo product) {
        startDownload(product, null);
    }

    /**
     * Downloads the issue into its directory; the listener, if any, hears of it as well.
     */
    public void startDownload(ProductInfo product, MIBDownloadService.IssueDownloadListener listener) {
        if (mDownloadService == null) {
            // Without the download service, the product's state stays as it was and nothing is
            // queued.
            LogUtils.w(LOG_TAG, "Download service is not bound, unable to download " + product.getId());
            return;
        }
        // The list shows the downloading state before the download service is called.
        product.setState(ProductInfo.STATE_DOWNLOADING);
        mProductList.notifyDataSetChanged();
        // The second argument carries the user agent of the backend's requests.
        mDownloadService.downloadIssue(product.getContentUrl(), mFulfillmentBinder.getService().getUserAgent(), product.getIssueDirectory(),
                new ProductDownloadListener(product, listener), String.valueOf(product.getId()), false, false, false, 0, false);
    }

    public void startDownload(Long productId) {
        ProductInfo product = mProductList.getProductItem(productId, 0);
        if (product != null) {
            startDownload(product);
        }
    }

    /**
     * Downloads an issue again over its local copy.
     */
    public void reDownload(ProductInfo product, MIBDownloadService.IssueDownloadListener listener) {
        // Goes through the same path as a first download, with the listener passed on.
        startDownload(product, listener);
    }

    public void cancelDownload(Long productId) {
        ProductInfo product = mProductList.getProductItem(productId, 0);
        if (product != null && mDownloadService != null) {
            mDownloadService.cancelIssueDownload(product.getContentUrl());
        }
    }

    /**
     * Tells the backend that an issue's content is on the device; kept until the backend heard
     * of it.
     */
    void postDownloadComplete(long issueId, int mibId) {
        SharedPreferences prefs = mContext.getSharedPreferences(PENDING_DOWNLOAD_COMPLETE, Context.MODE_PRIVATE);
        // Example key "42:7". It is saved before the request, so a failed request or a missing
        // binding leaves it for postPendingDownloadComplete.
        String key = issueId + ":" + mibId;
        prefs.edit().putBoolean(key, true).apply();
        if (mFulfillmentBinder == null) {
            return;
        }
        mFulfillmentBinder.getService().postDownloadComplete(issueId, mibId, new Listeners.PostDownloadCompleteListener() {
            @Override
            public void onSuccess() {
                // The key is removed only after a successful response; onFail leaves it in place
                // for a later retry.
                prefs.edit().remove(key).apply();
            }

            @Override
            public void onFail() {
                LogUtils.w(LOG_TAG, "Unable to post download complete of " + key);
            }
        });
    }

    /**
     * Posts again the downloads the backend has not heard of.
     */
    public void postPendingDownloadComplete() {
        SharedPreferences prefs = mContext.getSharedPreferences(PENDING_DOWNLOAD_COMPLETE, Context.MODE_PRIVATE);
        // The keys are copied first, because postDownloadComplete writes to these same preferences
        // while the loop runs.
        for (String key : new ArrayList<>(prefs.getAll().keySet())) {
            // Splits the "issueId:mibId" format that postDownloadComplete writes.
            String[] ids = key.split(":");
            postDownloadComplete(Long.parseLong(ids[0]), Integer.parseInt(ids[1]));
        }
    }

    /**
     * Restores the store's purchases, which the backend verifies, then fetches the library again,
     * under the restore dialog that the check of the active subscriptions closes
     * (IssueManagerSubscriptionListener); without the store's billing it fetches the library again
     * and checks them itself.
     */
    public void restorePurchases() {
        // The restore dialog is shown only when none is already open.
        if (mActivity != null && !RestoreSubscriptionDialog.Companion.checkDialogExists(mActivity.getSupportFragmentManager())) {
            new RestoreSubscriptionDialog().show(mActivity.getSupportFragmentManager(), RestoreSubscriptionDialog.DIALOG_FRAGMENT_TAG);
        }
        // When updatePurchases returns true, the library is fetched again in its callback, which
        // ignores the response code and the change flag. When it returns false, or there is no
        // activity, the library and the active subscriptions are fetched here.
        if (mActivity == null || !StoreManager.getInstance().updatePurchases(mActivity, (responseCode, hasChanges) -> updateProductList(true))) {
            updateProductList(true);
            if (mFulfillmentBinder != null) {
                mFulfillmentBinder.getService().requestActiveSubscriptions(mActiveSubscriptionsListener);
            }
        }
    }

    /**
     * Google subscriptions stay out of the library while the store has no billing connection.
     */
    public boolean hideGoogleSubscriptions() {
        // True only for the Google store type while StoreManager is not initialized.
        return StoreManager.STORE_GOOGLE.equals(StoreManager.getInstance().getStoreType()) && !StoreManager.getInstance().isInitialized();
    }

    public void dismissRestoreSubscriptionDialog() {
        FragmentActivity activity = mActivity;
        if (activity != null) {
            // Posted to the UI thread, so it can be called from any thread.
            activity.runOnUiThread(() -> RestoreSubscriptionDialog.Companion.dismissAllDialogs(activity.getSupportFragmentManager()));
        }
    }

    /**
     * The folders, then the products that no folder holds (nor any of its sub-folders).
     */
    public List<Object> folderAllData(ProductList products, List<Folders> folders) {
        // Example: a folder holding issue 1, with a sub-folder holding issue 2, and filtered
        // products 1, 2 and 3 give [folder, product 3]. Only the filtered products are used, so
        // the current query applies.
        List<Object> all = new ArrayList<>();
        Set<Long> inFolders = new HashSet<>();
        if (folders != null) {
            for (Folders folder : folders) {
                all.add(folder);
                addFolderIssueIds(inFolders, folder.getIssue_ids(), folder.getSub_folders());
            }
        }
        for (ProductInfo p : products.getFilteredData()) {
            if (!inFolders.contains(p.getId())) {
                all.add(p);
            }
        }
        return all;
    }

    /**
     * Recurses through sub-folders of any depth, collecting every issue id into the one set.
     */
    private static void addFolderIssueIds(Set<Long> ids, List<Long> issueIds, List<Folders.SubFolders> subFolders) {
        if (issueIds != null) {
            ids.addAll(issueIds);
        }
        if (subFolders != null) {
            for (Folders.SubFolders subFolder : subFolders) {
                addFolderIssueIds(ids, subFolder.getIssue_ids(), subFolder.getSub_folders());
            }
        }
    }

    /**
     * Follows one issue's download in the product's state and progress.
     */
    private class ProductDownloadListener implements MIBDownloadService.IssueDownloadListener {
        private final ProductInfo mProduct;
        private final MIBDownloadService.IssueDownloadListener mListener;
        /** The download service calls from its own threads; the product's views change on the main one. */
        private final Handler mMainThread = new Handler(Looper.getMainLooper());

        ProductDownloadListener(ProductInfo product, MIBDownloadService.IssueDownloadListener listener) {
            mProduct = product;
            mListener = listener;
        }

        @Override
        public void onProgress(String issueUrl, long bytesDownloaded, long bytesTotal) {
            // Each callback hands its work to the main thread and then forwards the same event to
            // the caller's listener, if there is one.
            mMainThread.post(() -> {
                mProduct.setDownloadProgress(new Pair<>(bytesDownloaded, bytesTotal));
                mProductList.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onProgress(issueUrl, bytesDownloaded, bytesTotal);
                }
            });
        }

        @Override
        public void onMetadataDownloadComplete(String issueUrl) {
            mMainThread.post(() -> {
                mProduct.setState(ProductInfo.STATE_DOWNLOADING_READY_TO_READ);
                mProductList.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onMetadataDownloadComplete(issueUrl);
                }
            });
        }

        @Override
        public void onExtractionStarted(String issueUrl) {
            mMainThread.post(() -> {
                mProduct.setState(ProductInfo.STATE_DECOMPRESSING);
                mProductList.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onExtractionStarted(issueUrl);
                }
            });
        }

        @Override
        public void onComplete(String issueUrl) {
            mMainThread.post(() -> {
                mProduct.setState(ProductInfo.STATE_READY);
                mProduct.setDownloadProgress(null);
                mProductList.notifyDataSetChanged();
                // The backend report goes out after the product is marked ready;
                // postDownloadComplete keeps it in preferences until it succeeds.
                postDownloadComplete(mProduct.getId(), mProduct.getMibId());
                DownloadedIssuesEvent event = new DownloadedIssuesEvent();
                event.mDownloadedIssuesButton = 1;
                EventBus.getDefault().post(event);
                if (mListener != null) {
                    mListener.onComplete(issueUrl);
                }
            });
        }

        @Override
        public void onFailed(String issueUrl, int reason) {
            mMainThread.post(() -> {
                // The same rule as deleteIssue: entitled products can be downloaded again, others
                // return to purchase.
                mProduct.setState(mProduct.isEntitled() ? ProductInfo.STATE_READY_TO_DOWNLOAD : ProductInfo.STATE_READY_TO_PURCHASE);
                mProduct.setDownloadProgress(null);
                mProductList.notifyDataSetChanged();
                // A cancelled download fails without a toast.
                if (reason != MIBDownloadService.REASON_CANCELLED) {
                    Toast.makeText(mContext, R.string.store_download_failed, Toast.LENGTH_LONG).show();
                }
                if (mListener != null) {
                    mListener.onFailed(issueUrl, reason);
                }
            });
        }
    }
}
