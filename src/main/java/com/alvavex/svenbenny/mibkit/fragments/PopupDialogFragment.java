/*
 * Builds a modal popup for one Block and tears it down again. newInstance packs the block, its
 * geometry and its popup flags into the fragment arguments, and keeps the two player objects in
 * plain fields. onCreateView reads the block back and calls createPopupView, which makes two
 * passes over the block's items: the first decides how clickable areas relate to the image, and
 * the second builds one view per item. Each item is sized by getPopUpLayoutParams, which also
 * writes the shared EnableScrollForModalPopUp flag that later decides whether the tree is wrapped
 * in a ScrollView. After that, onCreateView auto-starts media, onStop pauses some of it, and
 * onDestroy clears the shared clickable-area list.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.events.ImageSequenceDelayStartEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSequenceBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.notificationVideoView.VideoViewServiceHandler;
import com.alvavex.svenbenny.mibkit.parsers.VerticalParser;
import com.alvavex.svenbenny.mibkit.renderers.BlockRenderer;
import com.alvavex.svenbenny.mibkit.utils.ClickableAreaSingleton;
import com.alvavex.svenbenny.mibkit.utils.ConfigPrefs;
import com.alvavex.svenbenny.mibkit.utils.EnableScrollForModalPopUp;
import com.alvavex.svenbenny.mibkit.utils.HandleModalPopUpViewFrame;
import com.alvavex.svenbenny.mibkit.utils.HandlePopUpModalInlineVideo;
import com.alvavex.svenbenny.mibkit.utils.AlvavexMediaPlayer;
import com.alvavex.svenbenny.mibkit.utils.VerticalActionHandler;
import com.alvavex.svenbenny.mibkit.views.ImageSequenceView;
import com.alvavex.svenbenny.mibkit.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import com.otaliastudios.zoom.ZoomLayout;

public class PopupDialogFragment extends DialogFragment {

	/**
	 * Argument keys written by newInstance; onCreate, onCreateView and createPopupView read
	 * several of them back from getArguments().
	 */
	public final static String ID = "id";
	public final static String BLOCK = "block";
	public final static String LEFT = "margin-left";
	public final static String TOP = "margin-top";
	public final static String RIGHT = "margin-right";
	public final static String BOTTOM = "margin-bottom";
	public final static String HEIGHT = "height";
	public final static String WIDTH = "width";
	public final static String PATH = "path";
	public final static String TRANSITION = "transition";
	public final static String CENTERED = "centered";
	public final static String CLOSEBOX = "closebox-enabled";
	public final static String INITVISIBLE = "initially-visible";
	public final static String VERTICAL_ID = "vertical-id";
	public final static String ISSUE_GUID = "issue-guid";
	public final static String DUAL_LAYOUT = "dual-layout";

	/**
	 * Restored from the BLOCK argument in onCreateView; onStop iterates its items, so it must have
	 * been set by onCreateView before onStop runs.
	 */
	public Block popupBlock;

	/**
	 * Set only through newInstance, not through the arguments bundle; setRetainInstance in
	 * onCreate keeps this same object across configuration changes.
	 */
	public AlvavexMediaPlayer player;

	/**
	 * Used in onCreateView to create a fresh player for media items of type 4; when null, those
	 * items are not auto-started.
	 */
	public VerticalActionHandler.SoundEffectPlayerCreator soundEffectPlayerCreator;

	public String verticalId;

	public String issueGuid;

	/**
	 * Root returned by createPopupView; it is handed to every media action and registered with
	 * HandlePopUpModalInlineVideo.
	 */
	public View popupView;

	/**
	 * When true, getPopUpLayoutParams centers each item by gravity instead of placing it with the
	 * block's margins.
	 */
	public boolean isCentered;

	/**
	 * The individual margins and sizes are stored next to the parcelable block; onCreateView uses
	 * the block for building the views and the separate size keys only for its half-screen tap
	 * check.
	 */
	public static PopupDialogFragment newInstance(Block block, boolean isDualLayout,
			VerticalActionHandler.SoundEffectPlayerCreator soundEffectPlayerCreator,
			AlvavexMediaPlayer player, String verticalId, String issueGuid) {

		PopupDialogFragment fragment = new PopupDialogFragment();
		Bundle args = new Bundle();
		args.putString(ID, block.getId());
		args.putInt(LEFT, block.getMarginLeft());
		args.putInt(TOP, block.getMarginTop());
		args.putInt(RIGHT, block.getMarginRight());
		args.putInt(BOTTOM, block.getMarginBottom());
		args.putInt(HEIGHT, block.getHeight());
		args.putInt(WIDTH, block.getWidth());
		args.putString(PATH, block.getPopupInfo().getPath());
		args.putBoolean(CENTERED, block.getPopupInfo().isCentered());
		args.putBoolean(CLOSEBOX, block.getPopupInfo().isCloseBoxEnabled());
		args.putBoolean(INITVISIBLE, block.getPopupInfo().isInitiallyVisible());
		args.putParcelable(BLOCK, block);
		args.putBoolean(DUAL_LAYOUT, isDualLayout);
		args.putString(VERTICAL_ID, verticalId);
		args.putString(ISSUE_GUID, issueGuid);
		fragment.setSoundEffectPlayerCreator(soundEffectPlayerCreator);
		fragment.setAlvavexMediaPlayer(player);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Private, so the player can only be supplied through newInstance.
	 */
	private void setAlvavexMediaPlayer(AlvavexMediaPlayer player) {
		this.player = player;
	}

	private void setSoundEffectPlayerCreator(
			VerticalActionHandler.SoundEffectPlayerCreator creator) {
		this.soundEffectPlayerCreator = creator;
	}

	/**
	 * The first loop sets flags on the TouchImageView or moves clickable areas into the zoomable
	 * layer; the second loop builds views into backgroundFramLayout. The result is a ScrollView or
	 * the plain parent frame, chosen by the scroll flag as the last getPopUpLayoutParams call left
	 * it.
	 */
	private View createPopupView(Block popupBlock, boolean isCentered) {
		ScrollView viewScroll = new ScrollView(getActivity());
		viewScroll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout backgroundFramLayout = new FrameLayout(getActivity());
		FrameLayout parent = new FrameLayout(getActivity());
		ArrayList<View> extraViews = new ArrayList<>();
		// imageView serves zoomable or panning images while touch stays enabled; once touch is
		// disabled, imageViewZoom inside volatile_layout inside zoomlayout is shown instead.
		TouchImageView imageView = new TouchImageView(getContext());
		ImageView imageViewZoom = new ImageView(getActivity());
		ViewGroup volatile_layout = new FrameLayout(getActivity());

		ZoomLayout zoomlayout = (ZoomLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.frame_zoom_layout, null);

		LinkedList<ClickableAreaBlock> listBlock = new LinkedList<>();

		for (AbstractBlockItem item : popupBlock.getBlockItemList()) {
			// For a clickable area, three cases apply. A panning block with max zoom at most 1
			// sets the panning flag. A panning block above 1 sets the panning-and-zoom flag. A
			// non-panning block above 1 disables touch and puts the area into volatile_layout, so
			// it scales with the ZoomLayout content. A non-panning block at most 1 is left for the
			// second loop.
			if (popupBlock.isPanningBlock() && popupBlock.getMaxZoom() <= 1.0f && ClickableAreaBlock.class.isInstance(item)) {
				imageView.setClickableAreaWithPanning(true);
			} else if (popupBlock.isPanningBlock() && popupBlock.getMaxZoom() > 1.0f && ClickableAreaBlock.class.isInstance(item)) {
				imageView.setClickableAreaWithPanningAndZoom(true);
			} else if (popupBlock.getMaxZoom() > 1.0f && ClickableAreaBlock.class.isInstance(item)) {
				imageView.setDisableTouch(true);
				ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;
				View cs = clickableAreaBlock.getView(getActivity());
				int width = clickableAreaBlock.getWidth();
				int height = clickableAreaBlock.getHeight();

				FrameLayout.LayoutParams lpEvent = new FrameLayout.LayoutParams(width,
						height);

				lpEvent.leftMargin = clickableAreaBlock.getX();
				lpEvent.topMargin = clickableAreaBlock.getY();

				// A view may have only one parent, and addView throws IllegalStateException
				// otherwise, so the view is detached before being re-added; the same pattern
				// recurs below.
				if (cs.getParent() != null)
					((ViewGroup) cs.getParent()).removeView(cs);

				volatile_layout.addView(cs, lpEvent);
				// Kept so that every clickable area can be raised above the image after all items
				// are added.
				extraViews.add(cs);
			}
			
			// Once either panning flag is set, every later clickable area is kept for the
			// TouchImageView.
			if (ClickableAreaBlock.class.isInstance(item)
					&& (imageView.isClickableAreaWithPanning() || imageView.isClickableAreaWithPanningAndZoom())) {
				ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) item;
				View cs = clickableAreaBlock.getView(getActivity());
				listBlock.add(clickableAreaBlock);
				extraViews.add(cs);
			}

		}

		// The flags set by the first loop hold for the whole second loop, so branches here do not
		// depend on the order of the items.
		for (AbstractBlockItem blockItem : popupBlock.getBlockItemList()) {

			if (ImageBlock.class.isInstance(blockItem)) {
				// Plain image: no panning and no zoom beyond 1, shown stretched to its frame.
				if (!popupBlock.isPanningBlock() && !(popupBlock.getMaxZoom() > 1.0f)) {
					ImageView imageView1 = ((ImageBlock) blockItem).getView(getActivity());
					// Worked example: width 1000 with left margin 50 and right margin 30 gives
					// 920; pinning 3 subtracts the right margin again for 890, pinning 1 subtracts
					// the left margin again for 870. Height follows the same pattern with vertical
					// pinning 7 and 5.
					int width = popupBlock.getWidth() - popupBlock.getMarginLeft() - popupBlock.getMarginRight();
					int height = popupBlock.getHeight() - popupBlock.getMarginTop() - popupBlock.getMarginBottom();
					if (popupBlock.getPinning() == 3) {
						width = width - popupBlock.getMarginRight();
					} else if (popupBlock.getPinning() == 1) {
						width = width - popupBlock.getMarginLeft();
					}

					if (popupBlock.getVerticalPinning() == 7) {
						height = height - popupBlock.getMarginBottom();
					} else if (popupBlock.getVerticalPinning() == 5) {
						height = height - popupBlock.getMarginTop();
					}

					FrameLayout.LayoutParams lp = getPopUpLayoutParams(popupBlock, width,
							height, isCentered);
					if (imageView1.getParent() != null) {
						((ViewGroup) imageView1.getParent()).removeView(imageView1);
					}

					imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
					// Small files whose content height is at most the scaled value of "5000" load
					// asynchronously with default options. Otherwise API 28 and later load without
					// scaling, and older versions decode the file on this thread.
					if (!BlockRenderer.isFileSizeMoreThanOneMb(blockItem.getUri().getPath()) && (popupBlock.getContentHeight() <= VerticalParser.getScaledIntegerFromString("5000"))) {
						ImageLoader.getInstance().displayImage(blockItem.getUri().toString(), imageView1);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
						ImageLoader.getInstance().displayImage(blockItem.getUri().toString(), imageView1, options);
					} else {
						BitmapFactory.Options boundOptions = new BitmapFactory.Options();
						boundOptions.inJustDecodeBounds = true;
						File fileBlockImage = new File(blockItem.getUri().getPath());
						String bm = fileBlockImage.getAbsolutePath();
						BitmapFactory.decodeFile(bm, boundOptions);
						int imageWidth = boundOptions.outWidth;
						int imageHeight = boundOptions.outHeight;
						final Bitmap image = decodeSampledBitmapFromFilePath(blockItem.getUri().getPath(), imageWidth, imageHeight);
						imageView1.setImageBitmap(image);
					}

					// The flag was just written by the getPopUpLayoutParams call above for this
					// item. When scrolling, the parameters go on the image inside the frame;
					// otherwise the frame itself takes them.
					if (EnableScrollForModalPopUp.getScrollEnable()) {
						backgroundFramLayout.addView(imageView1, lp);
					} else {
						backgroundFramLayout.addView(imageView1);
						backgroundFramLayout.setLayoutParams(lp);
					}

					// Tapping the image closes the popup; the showing check avoids dismissing a
					// dialog that is absent or already hidden.
					imageView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getDialog() != null && getDialog().isShowing())
								getDialog().dismiss();
						}
					});
				} else {
					int width = popupBlock.getWidth() - popupBlock.getMarginLeft() - popupBlock.getMarginRight();
					int height = popupBlock.getHeight() - popupBlock.getMarginTop() - popupBlock.getMarginBottom();
					if (popupBlock.getPinning() == 3) {
						width = width - popupBlock.getMarginRight();
					} else if (popupBlock.getPinning() == 1) {
						width = width - popupBlock.getMarginLeft();
					}

					if (popupBlock.getVerticalPinning() == 7) {
						height = height - popupBlock.getMarginBottom();
					} else if (popupBlock.getVerticalPinning() == 5) {
						height = height - popupBlock.getMarginTop();
					}

					FrameLayout.LayoutParams lp = getPopUpLayoutParams(popupBlock, width, height, isCentered);
					// isMaxZoomSet selects between a free zoom range starting at 1 and a range
					// pinned to the fit value.
					boolean isMaxZoomSet = popupBlock.getMaxZoom() > 1.0f;
					float maxZoom = 1.0f;
					// zoom that fits the initial area into the content
					float zoom = (float) popupBlock.getContentWidth() / (float) popupBlock.getInitialWidth();
					float temp = (float) popupBlock.getContentHeight() / (float) popupBlock.getInitialHeight();
					// Keeps the smaller ratio. For example, content 2000x1500 with an initial area
					// of 1000x500 gives 2 and 3, so zoom is 2.
					if (!(zoom < temp)) {
						zoom = temp;
					}
					// A zero initial width or height makes the ratio infinite; zoom then falls
					// back to 1.
					if ((Float.isInfinite(zoom))) {
						zoom = 1.0f;
					}
					// Without a max zoom, the minimum and the maximum below are both the fit
					// value.
					float minZoom = zoom;
					if (isMaxZoomSet) {
						minZoom = 1;
					}
					if (isMaxZoomSet) {
						// The limit is the smaller of the two axis ratios. For content 2000x1500,
						// max zoom 2 and a 1000x1000 frame, these are 4 and 3, so maxZoomFit is 3.
						temp = ((float) popupBlock.getContentWidth() * popupBlock.getMaxZoom()) / (float) lp.width;
						maxZoom = (float) popupBlock.getContentHeight() * popupBlock.getMaxZoom() / (float) lp.height;
						float maxZoomFit = temp;
						if (!(temp < maxZoom)) {
							maxZoomFit = maxZoom;
						}

						// disableTouch is true only when the first loop moved clickable areas into
						// the ZoomLayout, so the limits go to whichever view will be shown.
						if (!imageView.disableTouch()) {
							imageView.setMaxZoom(maxZoomFit);
						} else {
							zoomlayout.setMaxZoom(maxZoomFit, 0);
						}
					} else {
						if (!imageView.disableTouch()) {
							imageView.setMaxZoom(zoom);
						} else {
							zoomlayout.setMaxZoom(zoom, 0);
						}
					}

					if (!imageView.disableTouch()) {
						imageView.setMinZoom(minZoom);
					} else {
						zoomlayout.setMinZoom(minZoom, 0);
					}

					// Fractions of the content where the initial area starts; initialX 500 on
					// content width 2000 gives 0.25. They are passed to setZoom together with the
					// zoom level.
					float x = (float) popupBlock.getInitialX() / (float) popupBlock.getContentWidth();
					float y = (float) popupBlock.getInitialY() / (float) popupBlock.getContentHeight();

					if (isMaxZoomSet) {

						if (!imageView.disableTouch()) {
							imageView.setZoom(zoom, x, y, ImageView.ScaleType.CENTER_CROP);
						} else {
							imageViewZoom.setScaleType(ImageView.ScaleType.FIT_XY);
							zoomlayout.zoomTo(zoom, false);
						}

					} else {
						if (!imageView.disableTouch()) {
							imageView.setZoom(0, x, y, ImageView.ScaleType.CENTER_CROP);
						} else {
							imageViewZoom.setScaleType(ImageView.ScaleType.FIT_XY);
						}

					}

					// A fully transparent background color is skipped, so the view keeps its
					// default background.
					if (Color.alpha(popupBlock.getBackgroundColor()) != 0) {
						if (!imageView.disableTouch()) {
							imageView.setBackgroundColor(popupBlock.getBackgroundColor());
						} else {
							zoomlayout.setBackgroundColor(popupBlock.getBackgroundColor());
						}
					}

					// Only the view that will actually be shown is detached from any earlier
					// parent.
					if (!imageView.disableTouch()) {
						if (imageView.getParent() != null) {
							((ViewGroup) imageView.getParent()).removeView(imageView);
						}
					} else {
						if (zoomlayout.getParent() != null) {
							((ViewGroup) zoomlayout.getParent()).removeView(zoomlayout);
						}
					}

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap croppedBitmap = null;
					// The bitmap is loaded synchronously because it is assigned directly below.
					// Small files or API 28 and later use ImageLoader without scaling; other cases
					// decode the file with downsampling.
					if (!BlockRenderer.isFileSizeMoreThanOneMb(blockItem.getUri().getPath()) && (popupBlock.getContentHeight() <= VerticalParser.getScaledIntegerFromString("5000"))) {
						DisplayImageOptions optionsnoscale;
						optionsnoscale = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
						croppedBitmap = ImageLoader.getInstance().loadImageSync(blockItem.getUri().toString(), optionsnoscale);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						DisplayImageOptions optionsnoscale;
						optionsnoscale = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
						croppedBitmap = ImageLoader.getInstance().loadImageSync(blockItem.getUri().toString(), optionsnoscale);
					} else if (imageView.isClickableAreaWithPanning()) {
						BitmapFactory.Options boundOptions = new BitmapFactory.Options();
						boundOptions.inJustDecodeBounds = true;
						File fileCache = new File(blockItem.getUri().getPath());
						String bm = fileCache.getAbsolutePath();
						BitmapFactory.decodeFile(bm, boundOptions);
						int imageWidth = boundOptions.outWidth;
						int imageHeight = boundOptions.outHeight;
						croppedBitmap = decodeSampledBitmapFromFilePath(blockItem.getUri().getPath(), imageWidth, imageHeight);
					} else if (imageView.isClickableAreaWithPanningAndZoom()){
						BitmapFactory.Options boundOptions = new BitmapFactory.Options();
						boundOptions.inJustDecodeBounds = true;
						File fileCache = new File(blockItem.getUri().getPath());
						String bm = fileCache.getAbsolutePath();
						BitmapFactory.decodeFile(bm, boundOptions);
						// Decodes at the file size divided by the max zoom. A 4000x3000 file with
						// max zoom 2 asks for 2000x1500, which gives sample size 2.
						int imageWidth = (int) (boundOptions.outWidth / popupBlock.getMaxZoom());
						int imageHeight = (int) (boundOptions.outHeight / popupBlock.getMaxZoom());
						croppedBitmap = decodeSampledBitmapFromFilePath(blockItem.getUri().getPath(), imageWidth, imageHeight);
					} else {
						BitmapFactory.Options boundOptions = new BitmapFactory.Options();
						boundOptions.inJustDecodeBounds = true;
						File fileCache = new File(blockItem.getUri().getPath());
						String bm = fileCache.getAbsolutePath();
						BitmapFactory.decodeFile(bm, boundOptions);
						int imageWidth = (int) (boundOptions.outWidth / popupBlock.getMaxZoom());
						int imageHeight = (int) (boundOptions.outHeight / popupBlock.getMaxZoom());
						croppedBitmap = decodeSampledBitmapFromFilePath(blockItem.getUri().getPath(), imageWidth, imageHeight);
					}

					if (!imageView.disableTouch()) {
						if (imageView.isClickableAreaWithPanning() || imageView.isClickableAreaWithPanningAndZoom()) {
							// Registers this image's clickable areas under its URI in the shared
							// singleton; onDestroy clears that list.
							ClickableAreaSingleton.getInstance().addToListBlock(blockItem.getUri(), listBlock);
						}
						if (imageView.isClickableAreaWithPanningAndZoom()){
							// Only the panning-and-zoom case passes the block's raw max zoom on to
							// the view.
							imageView.setMaxZoomAllowed(popupBlock.getMaxZoom());
						}
						imageView.setUri(blockItem.getUri());
						imageView.setImageBitmap(croppedBitmap);
					} else {
						imageViewZoom.setImageBitmap(croppedBitmap);
					}

					if (!imageView.disableTouch()) {
						backgroundFramLayout.addView(imageView);
						backgroundFramLayout.setLayoutParams(lp);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getDialog() != null && getDialog().isShowing())
									getDialog().dismiss();
							}
						});
					} else {
						// The image and any clickable areas share volatile_layout as the
						// ZoomLayout's content, so they pan and zoom together.
						volatile_layout.addView(imageViewZoom);
						zoomlayout.addView(volatile_layout);
						backgroundFramLayout.addView(zoomlayout);
						backgroundFramLayout.setLayoutParams(lp);
						zoomlayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (getDialog() != null && getDialog().isShowing())
									getDialog().dismiss();
							}
						});
					}
				}

			} else if (ClickableAreaBlock.class.isInstance(blockItem)) {
				// With touch disabled, the first loop already placed these areas inside the
				// ZoomLayout, so here they are added only in the other cases, which include areas
				// also recorded for the TouchImageView.
				if (!imageView.disableTouch()) {
					ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) blockItem;
					View cs = clickableAreaBlock.getView(getActivity());

					int width = clickableAreaBlock.getWidth();
					int height = clickableAreaBlock.getHeight();

					FrameLayout.LayoutParams lpEvent = new FrameLayout.LayoutParams(width,
							height);

					lpEvent.leftMargin = clickableAreaBlock.getX();
					lpEvent.topMargin = clickableAreaBlock.getY();

					if (cs.getParent() != null)
						((ViewGroup) cs.getParent()).removeView(cs);

					backgroundFramLayout.addView(cs, lpEvent);
					extraViews.add(cs);
				}
			} else if (ImageSequenceBlock.class.isInstance(blockItem)) {
				ImageSequenceBlock imageSequenceBlock = (ImageSequenceBlock) blockItem;
				ImageSequenceView imageSequenceView = (ImageSequenceView) imageSequenceBlock.getView(getContext());
				int width = popupBlock.getWidth() - popupBlock.getMarginLeft() - popupBlock.getMarginRight();
				int height = popupBlock.getHeight() - popupBlock.getMarginTop() - popupBlock.getMarginBottom();
				if (popupBlock.getPinning() == 3) {
					width = width - popupBlock.getMarginRight();
				} else if (popupBlock.getPinning() == 1) {
					width = width - popupBlock.getMarginLeft();
				}

				if (popupBlock.getVerticalPinning() == 7) {
					height = height - popupBlock.getMarginBottom();
				} else if (popupBlock.getVerticalPinning() == 5) {
					height = height - popupBlock.getMarginTop();
				}

				FrameLayout.LayoutParams lp = getPopUpLayoutParams(popupBlock, width, height, isCentered);
				if (imageSequenceView.getParent() != null) {
					((ViewGroup) imageSequenceView.getParent()).removeView(imageSequenceView);
				}
				backgroundFramLayout.addView(imageSequenceView);
				backgroundFramLayout.setLayoutParams(lp);
				imageSequenceView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Posted after the sequence view is attached to the frame.
				EventBus.getDefault().post(new ImageSequenceDelayStartEvent(imageSequenceBlock));
			} else if (SlideShowBlock.class.isInstance(blockItem)) {
				SlideShowBlock slideShowBlock = (SlideShowBlock) blockItem;
				View slideShowView = slideShowBlock.getView(getContext());
				int width = popupBlock.getWidth() - popupBlock.getMarginLeft() - popupBlock.getMarginRight();
				int height = popupBlock.getHeight() - popupBlock.getMarginTop() - popupBlock.getMarginBottom();
				if (popupBlock.getPinning() == 3) {
					width = width - popupBlock.getMarginRight();
				} else if (popupBlock.getPinning() == 1) {
					width = width - popupBlock.getMarginLeft();
				}

				if (popupBlock.getVerticalPinning() == 7) {
					height = height - popupBlock.getMarginBottom();
				} else if (popupBlock.getVerticalPinning() == 5) {
					height = height - popupBlock.getMarginTop();
				}

				FrameLayout.LayoutParams lp = getPopUpLayoutParams(popupBlock, width, height, isCentered);
				if (slideShowView.getParent() != null) {
					((ViewGroup) slideShowView.getParent()).removeView(slideShowView);
				}
				backgroundFramLayout.addView(slideShowView);
				backgroundFramLayout.setLayoutParams(lp);
				// Only slideshows marked as autoplay are started as soon as they are built.
				if (((SlideShowBlock) blockItem).isAutoPlay()) {
					slideShowBlock.start();
				}
			} else {
				// For any other item type, a null view adds nothing, but the scroll flag is still
				// updated by getPopUpLayoutParams.
				View view = blockItem.getView(getActivity());
				int width = popupBlock.getWidth() - popupBlock.getMarginLeft() - popupBlock.getMarginRight();
				int height = popupBlock.getHeight() - popupBlock.getMarginTop() - popupBlock.getMarginBottom();
				if (popupBlock.getPinning() == 3) {
					width = width - popupBlock.getMarginRight();
				} else if (popupBlock.getPinning() == 1) {
					width = width - popupBlock.getMarginLeft();
				}
				if (popupBlock.getVerticalPinning() == 7) {
					height = height - popupBlock.getMarginBottom();
				} else if (popupBlock.getVerticalPinning() == 5) {
					height = height - popupBlock.getMarginTop();
				}
				FrameLayout.LayoutParams lp = getPopUpLayoutParams(popupBlock, width, height, isCentered);
				if (view != null) {
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					backgroundFramLayout.addView(view);
					backgroundFramLayout.setLayoutParams(lp);
				}
			}

		}

		// bringToFront moves each clickable area to the end of its parent's child list, so it
		// draws over the image and receives taps first.
		for (View view : extraViews) {
			view.bringToFront();
		}

		// The close button is 64x64 pixels at the top right of the frame; dismissAllowingStateLoss
		// lets it close the popup even after state has been saved.
		if (getArguments().getBoolean(CLOSEBOX)) {
			Button b = new Button(getActivity());
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_action_cancel));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAllowingStateLoss();
				}
			});
			FrameLayout.LayoutParams closeBoxLp = new FrameLayout.LayoutParams(64, 64);
			closeBoxLp.gravity = Gravity.RIGHT;
			backgroundFramLayout.addView(b, closeBoxLp);
		}
		// Tapping the area around the frame dismisses the popup; parent is only returned when
		// scrolling is off.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// This flag is whatever the last getPopUpLayoutParams call wrote, so it reflects the last
		// item that computed layout parameters.
		if (EnableScrollForModalPopUp.getScrollEnable()) {
			viewScroll.addView(backgroundFramLayout);
			return viewScroll;
		}
		parent.addView(backgroundFramLayout);
		return parent;
	}

	/**
	 * Builds parameters of the given size and writes the shared scroll flag. When not centered, it
	 * offsets the left margin by half the difference between the modal frame width and the display
	 * width.
	 */
	private FrameLayout.LayoutParams getPopUpLayoutParams(final Block popupBlock, int width, int height,
													   final boolean isCentered) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPx = displayMetrics.widthPixels;

		// content taller than the screen is shown inside a scroll view
		if (height > displayMetrics.heightPixels) {
			EnableScrollForModalPopUp.setScrollEnable(true);
		} else {
			EnableScrollForModalPopUp.setScrollEnable(false);
		}

		if (!isCentered) {
			int modalPopUpFrameLayoutWidth = HandleModalPopUpViewFrame.Instance().getWidth();
			int displayWidth = widthPx;
			// Example: a 1200-pixel frame on a 1080-pixel display gives diff 60, so left margin
			// 100 becomes 40; integer division drops any odd pixel.
			int diff = (modalPopUpFrameLayoutWidth - displayWidth) / 2;

			lp.leftMargin = popupBlock.getMarginLeft() - diff;
			lp.topMargin = popupBlock.getMarginTop();
		} else {
			lp.gravity = Gravity.CENTER;
		}
		return lp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps the player fields, which are not in the arguments, across
		// configuration changes.
		setRetainInstance(true);

		// A popup restored from saved state that was created for a dual layout is closed
		// immediately.
		if (savedInstanceState != null && getArguments() != null) {
			if (getArguments().getBoolean(DUAL_LAYOUT, false)) {
				dismissAllowingStateLoss();
			}
		}
		// Obtains the scroll helper with this context before onCreateView, whose layout code reads
		// and writes its flag.
		EnableScrollForModalPopUp.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// View building relies on the parcelable block, not on the separate size keys.
		popupBlock = bundle.getParcelable(BLOCK);
		verticalId = bundle.getString(VERTICAL_ID);
		issueGuid = bundle.getString(ISSUE_GUID);
		this.isCentered = bundle.getBoolean(CENTERED);
		this.popupView = createPopupView(popupBlock, this.isCentered);
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenSize = dm.widthPixels * dm.heightPixels;
		int width = getArguments().getInt(WIDTH, 0) - getArguments().getInt(LEFT, 0) - getArguments().getInt(RIGHT, 0);
		int height = getArguments().getInt(HEIGHT, 0) - getArguments().getInt(TOP, 0) - getArguments().getInt(BOTTOM, 0);
		int popupSize = width * height;
		// Example: a 1080x1920 screen gives 2,073,600, half of which is 1,036,800; a 900x1200
		// popup is 1,080,000, which is larger, so a tap anywhere on the root dismisses.
		if (screenSize / 2 < popupSize) {
			popupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissAllowingStateLoss();
				}
			});
		}
		// Media with a nonzero autoStart value is played at once. Type 4 gets a fresh player from
		// the creator and is skipped when there is none; every other type uses the shared player.
		for (AbstractBlockItem blockItem : popupBlock.getBlockItemList()) {
			if (MediaBlock.class.isInstance(blockItem)) {
				MediaBlock mediaBlock = (MediaBlock) blockItem;
				if (mediaBlock.getAutoStart() != 0) {
					if (((MediaBlock) blockItem).getMediaType() == 4) {
						if (soundEffectPlayerCreator != null) {
							VerticalActionHandler.handleMediaAction(getActivity(), popupView, soundEffectPlayerCreator.createPlayer(),
									(MediaBlock) blockItem, "play", verticalId, issueGuid);
						}
					} else {
						VerticalActionHandler.handleMediaAction(getActivity(), popupView, player, (MediaBlock) blockItem, "play",
								verticalId, issueGuid);
					}
				}
			}
		}
		// Registers the root view with the inline-video handler once building is finished.
		HandlePopUpModalInlineVideo.getInstance().addView(popupView);
		return popupView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ConfigPrefs.getInstance(getContext().getApplicationContext()).isPlayBackgroundVideoEnabled()) {
			VideoViewServiceHandler.handle(getActivity(), "stop_foreground_action");
		}
		ClickableAreaSingleton.getInstance().clearBlockList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		for (AbstractBlockItem blockItem : popupBlock.getBlockItemList()) {
			if (MediaBlock.class.isInstance(blockItem)) {
				MediaBlock mediaBlock = (MediaBlock) blockItem;
				if (mediaBlock.getMediaType() != 2 && mediaBlock.getMediaType() != 1
						&& !ConfigPrefs.getInstance(getContext().getApplicationContext()).isPlayBackgroundVideoEnabled()
						&& mediaBlock.getMediaType() != 0) {
					VerticalActionHandler.handleMediaAction(getActivity(), popupView, player,
							(MediaBlock) blockItem, "pause", verticalId, issueGuid);
				}
			}
		}
	}

	/**
	 * Returns 1 when the image fits within the requested size. Otherwise it takes the smaller of
	 * the rounded axis ratios: 3000x2000 requested at 1000x1000 gives 3 and 2, so 2. BitmapFactory
	 * may round the value to a power of two when decoding.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
									 int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Reads only the bounds on the first decode so the sample size can be computed, then decodes
	 * the pixels; decodeFile returns null when the file cannot be decoded.
	 */
	public Bitmap decodeSampledBitmapFromFilePath(String filePath,
												  int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
