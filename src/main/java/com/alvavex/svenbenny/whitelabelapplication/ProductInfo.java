/*
 * Holds one library product, filled in steps: addInfo with the backend's issue or subscription,
 * addInfo with the store's BillingProduct for the price, then setters for entitlement, state and
 * download progress. mState moves through the STATE_ constants. addInfo and setEntitled choose
 * only among the first two and STATE_READY; the other states come through setState. For issues,
 * isDownloaded looks at the issue directory on disk. The object is passed between components as a
 * Parcelable, written and read field by field in one fixed order.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.alvavex.svenbenny.serviceplus.FulfillmentHelper;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One product of the library: an issue (type 0) or a subscription (type 1), built from the
 * backend's data, priced from the store and placed in the local storage.
 */
public class ProductInfo implements Parcelable {
    /**
     * ItemViewHelper opens content directly only in STATE_READY; within this class only
     * addInfo(ServicePlusIssue) sets it, for an issue already on the device.
     */
    public static final int STATE_READY_TO_PURCHASE = 0;
    public static final int STATE_READY_TO_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADING_READY_TO_READ = 3;
    public static final int STATE_DECOMPRESSING = 4;
    public static final int STATE_READY = 5;

    /**
     * The backend id; an issue's directory and cover URL are both derived from it.
     */
    private long mId;
    /**
     * 0 for an issue, 1 for a subscription; PurchaseClickListener picks SUBSCRIBE or PURCHASE by
     * it.
     */
    private int mType;
    private int mState = STATE_READY_TO_PURCHASE;
    private String mTitle = "";
    private String mDescription = "";
    private String mCoverUrl;
    /**
     * Starts as an empty list, never null, because createFromParcel reads the image URLs into this
     * existing list.
     */
    private List<String> mImageUrls = new ArrayList<>();
    private boolean mEntitled;
    /**
     * Only a subscription's addInfo changes this; issues keep true.
     */
    private boolean mDisplayInIssuesGridView = true;
    private String mProductIdentifier;
    /**
     * Set by addInfo(ServicePlusIssue) to the storage path with the id appended and no separator
     * added: a storage path of /files/issues/ and id 42 give /files/issues/42. Stays null for
     * subscriptions.
     */
    private String mIssueDirectory;
    private String mTempIssueDirectory;
    private String mContentUrl;
    private int mContentId;
    private int mMibId;
    private String mContentType;
    private boolean mReadMibBackwards;
    /**
     * Not written to the parcel, so a copy made through CREATOR has no download progress.
     */
    private Pair<Long, Long> mDownloadProgress;
    private String mPrice;
    private String mCurrencyCode;
    private String mProductType;

    /**
     * The context is not used; createFromParcel passes null.
     */
    public ProductInfo(Context context) {
    }

    /**
     * Takes over the backend's data of an issue; the cover comes from the app config's template
     * and the issue directory lies in the service's storage path.
     */
    public void addInfo(ServicePlusIssue issue) {
        mType = 0;
        mId = issue.getId();
        mTitle = issue.getTitle();
        mDescription = issue.getDescription();
        mContentUrl = issue.getContent_url();
        mContentType = issue.getContent_type();
        mProductType = issue.getType();
        mContentId = issue.getContent_id();
        mMibId = issue.getMib_id();
        mReadMibBackwards = issue.getEnable_mib_read_backwards();
        if (issue.getPreviewImages() != null) {
            mImageUrls = new ArrayList<>(issue.getPreviewImages());
        }
        // The product identifier is chosen for the store that StoreManager currently reports.
        mProductIdentifier = issue.getProductIdentifier(StoreManager.getInstance().getStoreIdentifier());
        FulfillmentService service = FulfillmentService.Companion.getService();
        if (service != null) {
            AppConfig config = service.getMAppConfig();
            if (config != null && config.getIssue_image_url_template() != null) {
                mCoverUrl = FulfillmentHelper.INSTANCE.generateCoverImageUrl(config.getIssue_image_url_template(), mId, true);
            }
            // Without a running FulfillmentService, the issue keeps no cover URL and no directory.
            mIssueDirectory = service.getStoragePath() + mId;
        }
        // Must come after the directory is set, since isDownloaded reads mIssueDirectory; with a
        // null directory the issue starts as STATE_READY_TO_PURCHASE.
        mState = isDownloaded() ? STATE_READY : STATE_READY_TO_PURCHASE;
    }

    public void addInfo(ServicePlusSubscription subscription) {
        mType = 1;
        mId = subscription.getId();
        mTitle = subscription.getTitle();
        mDescription = subscription.getDescription();
        mDisplayInIssuesGridView = subscription.displayInIssuesGrid();
        if (subscription.getSecondaryImages() != null) {
            mImageUrls = new ArrayList<>(subscription.getSecondaryImages());
        }
        mProductIdentifier = subscription.getProductIdentifier(StoreManager.getInstance().getStoreIdentifier());
        // A subscription has no issue directory, so it always starts as STATE_READY_TO_PURCHASE.
        mState = STATE_READY_TO_PURCHASE;
    }

    /**
     * Takes over the store's price.
     */
    public void addInfo(BillingProduct product) {
        // Only the price and currency change; the state is left as it is.
        mPrice = product.getPrice();
        mCurrencyCode = product.getPriceCurrencyCode();
    }

    /**
     * An issue is downloaded when its directory holds the unpacked issue.
     */
    public boolean isDownloaded() {
        if (mIssueDirectory == null) {
            return false;
        }
        // File.list returns null when the path is not a directory or cannot be read, and an empty
        // array for an empty folder; both count as not downloaded, while a single entry counts as
        // downloaded.
        String[] files = new File(mIssueDirectory).list();
        return files != null && files.length > 0;
    }

    public Intent getShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // The text is the title alone, or the title, a space and the app config's sharing URL when
        // one is set: title Spring and sharing URL U give "Spring U".
        String text = mTitle;
        FulfillmentService service = FulfillmentService.Companion.getService();
        if (service != null && service.getMAppConfig() != null && service.getMAppConfig().getSharingUrl() != null) {
            text = mTitle + " " + service.getMAppConfig().getSharingUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public List<String> getImageUrls() {
        return mImageUrls;
    }

    public boolean isEntitled() {
        return mEntitled;
    }

    /**
     * An entitled issue that is not on the device is ready to download; otherwise it has to be
     * bought first.
     */
    public void setEntitled(boolean entitled) {
        mEntitled = entitled;
        // Only the two pre-download states react: entitlement turns STATE_READY_TO_PURCHASE into
        // STATE_READY_TO_DOWNLOAD and losing it turns it back. A product that is downloading,
        // decompressing or in STATE_READY keeps its state.
        if (mState == STATE_READY_TO_PURCHASE || mState == STATE_READY_TO_DOWNLOAD) {
            mState = entitled ? STATE_READY_TO_DOWNLOAD : STATE_READY_TO_PURCHASE;
        }
    }

    public boolean isDisplayInIssuesGridView() {
        return mDisplayInIssuesGridView;
    }

    public void setDisplayInIssuesGridView(boolean display) {
        mDisplayInIssuesGridView = display;
    }

    public String getProductIdentifier() {
        return mProductIdentifier;
    }

    public String getIssueDirectory() {
        return mIssueDirectory;
    }

    public void setIssueDirectory(String issueDirectory) {
        mIssueDirectory = issueDirectory;
    }

    public String getTempIssueDirectory() {
        return mTempIssueDirectory;
    }

    public void setTempIssueDirectory(String tempIssueDirectory) {
        mTempIssueDirectory = tempIssueDirectory;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public int getContentId() {
        return mContentId;
    }

    public void setContentId(int contentId) {
        mContentId = contentId;
    }

    public int getMibId() {
        return mMibId;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public boolean getReadMibBackwards() {
        return mReadMibBackwards;
    }

    public void setReadMibBackwards(boolean readMibBackwards) {
        mReadMibBackwards = readMibBackwards;
    }

    /**
     * Bytes downloaded so far and in all, while the issue downloads.
     */
    public Pair<Long, Long> getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(Pair<Long, Long> downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getProductType() {
        return mProductType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the order createFromParcel reads them; adding, removing or moving one
        // here without the same change there shifts every later value. Booleans are written as 1
        // or 0.
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeInt(mState);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mCoverUrl);
        dest.writeStringList(mImageUrls);
        dest.writeInt(mEntitled ? 1 : 0);
        dest.writeInt(mDisplayInIssuesGridView ? 1 : 0);
        dest.writeString(mProductIdentifier);
        dest.writeString(mIssueDirectory);
        dest.writeString(mTempIssueDirectory);
        dest.writeString(mContentUrl);
        dest.writeInt(mContentId);
        dest.writeInt(mMibId);
        dest.writeString(mContentType);
        dest.writeInt(mReadMibBackwards ? 1 : 0);
        dest.writeString(mPrice);
        dest.writeString(mCurrencyCode);
        dest.writeString(mProductType);
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            ProductInfo p = new ProductInfo(null);
            p.mId = in.readLong();
            p.mType = in.readInt();
            p.mState = in.readInt();
            p.mTitle = in.readString();
            p.mDescription = in.readString();
            p.mCoverUrl = in.readString();
            // Reads into the list the field initialiser created, replacing its contents.
            in.readStringList(p.mImageUrls);
            // Any value other than 1 reads as false.
            p.mEntitled = in.readInt() == 1;
            p.mDisplayInIssuesGridView = in.readInt() == 1;
            p.mProductIdentifier = in.readString();
            p.mIssueDirectory = in.readString();
            p.mTempIssueDirectory = in.readString();
            p.mContentUrl = in.readString();
            p.mContentId = in.readInt();
            p.mMibId = in.readInt();
            p.mContentType = in.readString();
            p.mReadMibBackwards = in.readInt() == 1;
            p.mPrice = in.readString();
            p.mCurrencyCode = in.readString();
            p.mProductType = in.readString();
            return p;
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
