/*
 * Shows page thumbnails from the document's thumbnails subdirectory as a list that drives a
 * PdfViewPager. Each thumbnail file is named by its zero-based page index, and the list length is
 * the number of entries in that directory. selectedPosition marks the highlighted item, and
 * tapping a thumbnail moves the highlight through setCurrentItemPosition and turns the pager to
 * that page.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import strings.PathJoiner;

import com.bumptech.glide.Glide;
import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.views.PdfViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PdfScrubberViewPagerAdapter extends RecyclerView.Adapter<PdfScrubberViewPagerAdapter.PdfScrubberViewHolder> {
    private String filePath;
    public PdfViewPager pdfViewPager;
    private String issueId;
    public Context context;
    public File[] pdfImages;
    public int selectedPosition= 0;

    public PdfScrubberViewPagerAdapter(Context context, String filePath, PdfViewPager pdfViewPager, String issueId) {
        this.context = context;
        // filePath is stored as the thumbnails directory itself, so later lookups append only the
        // page index.
        String thumbnailsPath= "/thumbnails";
        this.filePath = PathJoiner.join(filePath, thumbnailsPath);
        this.pdfViewPager= pdfViewPager;
        this.issueId= issueId;
        // listFiles returns null if the thumbnails directory is missing, so an empty list is used
        // instead.
        File[] files = new File(this.filePath).listFiles();
        pdfImages = files != null ? files : new File[0];
    }

    /**
     * Notifies both the old and the new position so each one rebinds: moving from 2 to 5 redraws
     * item 2 without the highlight and item 5 with it.
     */
    public void setCurrentItemPosition(int position){
        notifyItemChanged(selectedPosition);
        selectedPosition= position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public PdfScrubberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_scrubber_view, parent, false);
        return new PdfScrubberViewHolder(view);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(PdfScrubberViewHolder holder, final int position) {
        // Loaded synchronously from the file named by the position; the label counts from one, so
        // position 0 reads "Page 1".
        Bitmap bitmap= ImageLoader.getInstance().loadImageSync("file://" +filePath+ "/" + position);
        holder.pageNoText.setText("Page "+(position+1));
        holder.thumbnailImg.setImageBitmap(bitmap);
        Glide.with(context).load(bitmap).into(holder.thumbnailImg);
        // The background is set on every bind, so a recycled holder never keeps a highlight from
        // an earlier position.
        if(position== selectedPosition){
            holder.itemParent.setBackground(context.getDrawable(R.drawable.pdf_scrubber_view));
        }else{
            holder.itemParent.setBackgroundColor(ContextCompat.getColor(context,R.color.solid_grey_220));
        }
        // The listener captures this bind's position, and rebinding replaces it.
        holder.thumbnailImg.setOnClickListener(view -> {
            setCurrentItemPosition(position);
            pdfViewPager.setCurrentItem(position);
        });

    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getItemCount() {
        return pdfImages.length;
    }


    public static class PdfScrubberViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailImg;
        private TextView pageNoText;
        public LinearLayout itemParent;

        public PdfScrubberViewHolder(View itemView){
            super(itemView);
            this.thumbnailImg = itemView.findViewById(R.id.pdf_scrubber_thumbnail_img);
            this.pageNoText = itemView.findViewById(R.id.pdf_page_number);
            this.itemParent= itemView.findViewById(R.id.pdf_adapter_item);
        }

    }

}
