/*
 * Holds 23 metadata strings for one media item, filled from a MediaMetadataRetriever by setData
 * and passed between components as a Parcelable. writeToParcel and readFromParcel use the same
 * fixed field order, and equals and hashCode cover the same 23 fields, so a parcelled copy
 * compares equal to its source. Fields keep the retriever's raw text, so values such as duration
 * or width stay strings, and a key the retriever does not supply leaves its field null.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only strings are written and read, so no class loader is involved when unparcelling.
 */
@SuppressWarnings("ParcelClassLoader")
public class MediaMetaData implements Parcelable {

	/**
	 * Album title of the content.
	 **/
	public String mAlbum;

	/**
	 * The artist of the album.
	 */
	public String mAlbumArtist;

	/**
	 * The artist of the content.
	 */
	public String mArtist;

	/**
	 * The author of the content.
	 */
	public String mAuthor;

	/**
	 * The average bit rate (in bits/sec).
	 */
	public String mBitrate;

	/**
	 * Raw text of METADATA_KEY_COMPILATION, or null when the retriever has no value.
	 */
	public String mCompilation;

	/**
	 * The composer of the content.
	 */
	public String mComposer;

	/**
	 * The date the content was created or last modified.
	 */
	public String mDate;

	/**
	 * The disc number.
	 */
	public String mDiscNumber;

	/**
	 * The duration (in milliseconds) of the content.
	 */
	public String mDuration;

	/**
	 * The genre of the content.
	 */
	public String mGenre;

	/**
	 * Whether the content has audio.
	 **/
	public String mHasAudio;

	/**
	 * Whether the content has video.
	 **/
	public String mHasVideo;

	/**
	 * Video height as text from METADATA_KEY_VIDEO_HEIGHT, or null when the retriever has no
	 * value.
	 */
	public String mHeight;
	/**
	 * The location metadata.
	 **/
	public String mLocation;

	/**
	 * The MIME container type of the content.
	 **/
	public String mMimeType;

	/**
	 * The number of tracks in an album.
	 **/
	public String mNumTracks;

	/* The video rotation degrees of the content. */
	public String mRotation;

	/**
	 * The title of the content.
	 **/
	public String mTitle;

	/**
	 * The track number of the content.
	 **/
	public String mTrackNumber;

	/**
	 * Video width as text from METADATA_KEY_VIDEO_WIDTH, or null when the retriever has no value.
	 */
	public String mWidth;

	/**
	 * The people who wrote any component of the content.
	 **/
	public String mWriter;

	/**
	 * The year the content was recorded.
	 **/
	public String mYear;

	/**
	 * Rebuilds instances through the private Parcel constructor; newArray returns an array whose
	 * slots all start null.
	 */
	public static final Parcelable.Creator<MediaMetaData> CREATOR = new Parcelable.Creator<MediaMetaData>() {
		public MediaMetaData createFromParcel(Parcel in) {
			return new MediaMetaData(in);
		}

		public MediaMetaData[] newArray(int size) {
			return new MediaMetaData[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses a getClass comparison rather than instanceof, so an instance of a subclass never
		// equals a plain MediaMetaData.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		MediaMetaData that = (MediaMetaData) o;

		// Each field is compared null-safely: two nulls match, while a null and a non-null do not.
		if (mAlbum != null ? !mAlbum.equals(that.mAlbum) : that.mAlbum != null) {
			return false;
		}
		if (mAlbumArtist != null ? !mAlbumArtist.equals(that.mAlbumArtist) : that.mAlbumArtist != null) {
			return false;
		}
		if (mArtist != null ? !mArtist.equals(that.mArtist) : that.mArtist != null) {
			return false;
		}
		if (mAuthor != null ? !mAuthor.equals(that.mAuthor) : that.mAuthor != null) {
			return false;
		}
		if (mBitrate != null ? !mBitrate.equals(that.mBitrate) : that.mBitrate != null) {
			return false;
		}
		if (mCompilation != null ? !mCompilation.equals(that.mCompilation) : that.mCompilation != null) {
			return false;
		}
		if (mComposer != null ? !mComposer.equals(that.mComposer) : that.mComposer != null) {
			return false;
		}
		if (mDate != null ? !mDate.equals(that.mDate) : that.mDate != null) {
			return false;
		}
		if (mDiscNumber != null ? !mDiscNumber.equals(that.mDiscNumber) : that.mDiscNumber != null) {
			return false;
		}
		if (mDuration != null ? !mDuration.equals(that.mDuration) : that.mDuration != null) {
			return false;
		}
		if (mGenre != null ? !mGenre.equals(that.mGenre) : that.mGenre != null) {
			return false;
		}
		if (mHasAudio != null ? !mHasAudio.equals(that.mHasAudio) : that.mHasAudio != null) {
			return false;
		}
		if (mHasVideo != null ? !mHasVideo.equals(that.mHasVideo) : that.mHasVideo != null) {
			return false;
		}
		if (mHeight != null ? !mHeight.equals(that.mHeight) : that.mHeight != null) {
			return false;
		}
		if (mLocation != null ? !mLocation.equals(that.mLocation) : that.mLocation != null) {
			return false;
		}
		if (mMimeType != null ? !mMimeType.equals(that.mMimeType) : that.mMimeType != null) {
			return false;
		}
		if (mNumTracks != null ? !mNumTracks.equals(that.mNumTracks) : that.mNumTracks != null) {
			return false;
		}
		if (mRotation != null ? !mRotation.equals(that.mRotation) : that.mRotation != null) {
			return false;
		}
		if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
			return false;
		}
		if (mTrackNumber != null ? !mTrackNumber.equals(that.mTrackNumber) : that.mTrackNumber != null) {
			return false;
		}
		if (mWidth != null ? !mWidth.equals(that.mWidth) : that.mWidth != null) {
			return false;
		}
		if (mWriter != null ? !mWriter.equals(that.mWriter) : that.mWriter != null) {
			return false;
		}
		// The last field is folded into the return value, which is true only when mYear matches as
		// well.
		return !(mYear != null ? !mYear.equals(that.mYear) : that.mYear != null);

	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there is nothing special to report.
		return 0;
	}

	@Override
	public int hashCode() {
		// A 31-multiplier hash over the same 23 fields that equals checks, taken in parcel order;
		// a null field adds 0, so objects that are equal always get equal hashes.
		int result = mTitle != null ? mTitle.hashCode() : 0;
		result = 31 * result + (mAlbum != null ? mAlbum.hashCode() : 0);
		result = 31 * result + (mAlbumArtist != null ? mAlbumArtist.hashCode() : 0);
		result = 31 * result + (mArtist != null ? mArtist.hashCode() : 0);
		result = 31 * result + (mAuthor != null ? mAuthor.hashCode() : 0);
		result = 31 * result + (mBitrate != null ? mBitrate.hashCode() : 0);
		result = 31 * result + (mTrackNumber != null ? mTrackNumber.hashCode() : 0);
		result = 31 * result + (mCompilation != null ? mCompilation.hashCode() : 0);
		result = 31 * result + (mComposer != null ? mComposer.hashCode() : 0);
		result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
		result = 31 * result + (mDiscNumber != null ? mDiscNumber.hashCode() : 0);
		result = 31 * result + (mDuration != null ? mDuration.hashCode() : 0);
		result = 31 * result + (mGenre != null ? mGenre.hashCode() : 0);
		result = 31 * result + (mHasAudio != null ? mHasAudio.hashCode() : 0);
		result = 31 * result + (mHasVideo != null ? mHasVideo.hashCode() : 0);
		result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
		result = 31 * result + (mMimeType != null ? mMimeType.hashCode() : 0);
		result = 31 * result + (mNumTracks != null ? mNumTracks.hashCode() : 0);
		result = 31 * result + (mHeight != null ? mHeight.hashCode() : 0);
		result = 31 * result + (mRotation != null ? mRotation.hashCode() : 0);
		result = 31 * result + (mWidth != null ? mWidth.hashCode() : 0);
		result = 31 * result + (mWriter != null ? mWriter.hashCode() : 0);
		result = 31 * result + (mYear != null ? mYear.hashCode() : 0);
		return result;
	}

	/**
	 * Overwrites every field, including ones the retriever returns as null, so no values from an
	 * earlier item survive; the retriever is queried once per key, 23 times in all.
	 */
	public void setData(MediaMetadataRetriever mmr) {
		mTrackNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		mAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		mArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		mAuthor = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
		mComposer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
		mDate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		mGenre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		mTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		mYear = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		mDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		mNumTracks = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
		mWriter = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
		mMimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		mAlbumArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		mDiscNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
		mCompilation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
		mHasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
		mHasVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
		mWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		mHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		mBitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		mLocation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
		mRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parcel strings carry no names, so this order must match readFromParcel exactly; a new
		// field has to go into the same spot in both methods.
		out.writeString(mTitle);
		out.writeString(mAlbum);
		out.writeString(mAlbumArtist);
		out.writeString(mArtist);
		out.writeString(mAuthor);
		out.writeString(mBitrate);
		out.writeString(mTrackNumber);
		out.writeString(mCompilation);
		out.writeString(mComposer);
		out.writeString(mDate);
		out.writeString(mDiscNumber);
		out.writeString(mDuration);
		out.writeString(mGenre);
		out.writeString(mHasAudio);
		out.writeString(mHasVideo);
		out.writeString(mLocation);
		out.writeString(mMimeType);
		out.writeString(mNumTracks);
		out.writeString(mHeight);
		out.writeString(mRotation);
		out.writeString(mWidth);
		out.writeString(mWriter);
		out.writeString(mYear);
	}

	/**
	 * Reached only through CREATOR.
	 */
	private MediaMetaData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Every field stays null until setData or direct assignment fills it.
	 */
	public MediaMetaData() {
	}

	private void readFromParcel(Parcel in) {
		// Reads in the same order writeToParcel writes; any mismatch would shift every later value
		// into the wrong field.
		mTitle = in.readString();
		mAlbum = in.readString();
		mAlbumArtist = in.readString();
		mArtist = in.readString();
		mAuthor = in.readString();
		mBitrate = in.readString();
		mTrackNumber = in.readString();
		mCompilation = in.readString();
		mComposer = in.readString();
		mDate = in.readString();
		mDiscNumber = in.readString();
		mDuration = in.readString();
		mGenre = in.readString();
		mHasAudio = in.readString();
		mHasVideo = in.readString();
		mLocation = in.readString();
		mMimeType = in.readString();
		mNumTracks = in.readString();
		mHeight = in.readString();
		mRotation = in.readString();
		mWidth = in.readString();
		mWriter = in.readString();
		mYear = in.readString();
	}

}
