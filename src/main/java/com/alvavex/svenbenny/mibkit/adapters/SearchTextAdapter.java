/*
 * Binds a list of SearchText results to rows of a caller-supplied layout, filling in the name, the
 * matched text and the page for each position.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.model.SearchText;

import java.util.ArrayList;

public class SearchTextAdapter extends ArrayAdapter<SearchText> {

    private Context mContext;
    private int mResource;
    private ArrayList<SearchText> mSearchList;
    private SearchText mSearchText;
    private TextView mName;
    private TextView mSearchedText;
    private TextView mSearchedPage;

    public SearchTextAdapter(Context context, int resource, ArrayList<SearchText> searchList) {
        super(context, resource, searchList);

        mContext = context;
        mResource = resource;
        mSearchList = searchList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and convertView is never reused; the view fields
        // only hold whichever row was bound last.
        convertView = layoutInflater.inflate(mResource, null,  false);
        mName = (TextView) convertView.findViewById(R.id.name);
        mSearchedText = (TextView) convertView.findViewById(R.id.searched_text);
        mSearchedPage = (TextView) convertView.findViewById(R.id.searched_page);
        mSearchText = mSearchList.get(position);

        mName.setText(mSearchText.getName());
        // The searched text is parsed as HTML, so markup inside it renders as styled text instead
        // of appearing literally.
        mSearchedText.setText(Html.fromHtml(mSearchText.getSearchedText()));
        mSearchedPage.setText(mSearchText.getSearchedPage());

        return convertView;
    }
}
