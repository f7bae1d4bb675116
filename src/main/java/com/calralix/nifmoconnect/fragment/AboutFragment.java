package com.calralix.nifmoconnect.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.AssetWebActivity;
import com.calralix.nifmoconnect.activity.WebViewActivity;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.PackageUtil;
import com.calralix.nifmoconnect.util.TrackingUtil;

import java.util.ArrayList;

public class AboutFragment extends ListFragment {

    /**
     * Static, so every instance of this fragment shares it. onActivityCreated sets it, and
     * onResume and the click handler read it, skipping the send while it is still null.
     */
    private static TrackingUtil mTrackingUtil;

    /**
     * 新しくインスタンス化する
     *
     * @return インスタンス
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The list is rebuilt from the host activity's resources each time the activity is
        // created, and its order is the order of the rows on screen.
        AboutAdapter adapter = new AboutAdapter(activity, this.setupContent(activity));
        setListAdapter(adapter);

        // The tracker is fetched after the adapter is set. onResume follows onActivityCreated in
        // the fragment lifecycle, so its page-name send sees this value.
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());
    }

    /**
     * 画面表示内容の初期化
     *
     * @param fromContext コンテキスト
     *
     * @return 画面表示内容
     */
    private ArrayList<BindData> setupContent(Context fromContext) {
        Resources res = fromContext.getResources();

        ArrayList<BindData> items = new ArrayList<>();
        items.add(new BindData());
        items.add(new BindData(res.getString(R.string.about_app_version), BindData.TYPE_APPVERSION));
        items.add(new BindData());
        // The factory is needed because the two-String constructor would make this a TYPE_URL row,
        // which opens in the external browser rather than in AssetWebActivity.
        items.add(BindData.newInstanceCopyright(res.getString(R.string.about_app), "file:///android_asset/copyright.htm"));
        // The (String, String) constructor gives TYPE_URL, so a tap on this row goes to
        // navigateUrl.
        items.add(new BindData(res.getString(R.string.about_attention), "http://service.example/my/notice/"));
        items.add(new BindData(res.getString(R.string.about_privacy_policy), "http://policy.service.example/app_policy/app.htm"));
        items.add(new BindData());
        items.add(new BindData(res.getString(R.string.about_company), "http://service.example/my/company/"));
        items.add(new BindData(res.getString(R.string.about_privacy), "http://service.example/my/privacy/"));
        items.add(new BindData(res.getString(R.string.about_recommend), "http://service.example/my/app/"));
        // Passing true selects TYPE_FOOTER, a grey bar that shows small text.
        items.add(new BindData(res.getString(R.string.about_footer), true));
        return items;
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes straight into the list from setupContent. ListView delivers no
        // clicks for rows whose isEnabled is false, and any type without a case below falls
        // through the switch and does nothing.
        BindData data = (BindData) l.getAdapter().getItem(position);
        switch (data.mType) {
            case BindData.TYPE_URL:
                this.navigateUrl(data.mUrl);
                break;

            case BindData.TYPE_WEBVIEW:
                this.navigateWebView(data.mUrl);
                break;

            case BindData.TYPE_COPYRIGHT:
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAPageName("ABOUT_Android");
                }
                this.navigateCopyrightView(data.mUrl);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTrackingUtil != null) {
            // Sent on every resume, including each return from a page opened from this list.
            mTrackingUtil.sendGAPageName("FOR_APPLICATION_Android");
        }
    }

    /**
     * ブラウザにURLを表示する
     *
     * @param url URL文字列
     */
    private void navigateUrl(final String url) {
        ActivityUtil.navigateWebBrowser(getActivity(), url);
    }

    /**
     * WebView画面に遷移する
     *
     * @param url URL文字列
     */
    private void navigateWebView(final String url) {
        // A null or empty address is ignored and no activity is started.
        if ((url != null) && (url.length() > 0)) {
            Context applicationContext = getActivity().getApplicationContext();
            Intent intent = new Intent( applicationContext, WebViewActivity.class );
            // The receiving activity has to read the address under this same extra key.
            intent.putExtra("EXTRA_LOAD_URI", url );
            startActivity(intent);
        }
    }

    /**
     * WebView画面に遷移する
     *
     * @param url URL文字列
     */
    private void navigateCopyrightView(final String url) {
        if ((url != null) && (url.length() > 0)) {
            // Unlike navigateWebView, this intent is built with the activity context rather than
            // the application context.
            Intent intent = new Intent( getActivity(), AssetWebActivity.class );
            intent.putExtra("EXTRA_LOAD_URI", url );
            // The title is passed as a string resource id (an int), not as resolved text.
            intent.putExtra("EXTRA_ACTIVITY_TITLE", R.string.copyright_app_title);
            startActivity(intent);
        }
    }

    /**
     * バインドするデータ
     */
    private static class BindData {

        /**
         * Row kinds. getView, isEnabled and onListItemClick all switch on these values, so a new
         * kind needs handling in each of them.
         */
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_APPNAME = 1;
        public static final int TYPE_APPVERSION = 2;
        public static final int TYPE_URL = 3;
        public static final int TYPE_REVIEW = 4;
        public static final int TYPE_SEPARATOR = 5;
        public static final int TYPE_FOOTER = 6;
        public static final int TYPE_WEBVIEW = 7;
        public static final int TYPE_COPYRIGHT = 8;

        /**
         * The default type is SEPARATOR, so the no-argument constructor makes a separator row with
         * no title and no address.
         */
        public int mType = TYPE_SEPARATOR;
        public String mTitle = null;
        public String mUrl = null;

        public BindData() {
        }

        public BindData(String title) {
            this.mType = TYPE_TEXT;
            this.mTitle = title;
        }

        public BindData(String title, String url) {
            this.mType = TYPE_URL;
            this.mTitle = title;
            this.mUrl = url;
        }

        public BindData(String title, int type) {
            this.mType = type;
            this.mTitle = title;
        }

        /**
         * true gives a footer row and false gives a plain text row.
         */
        public BindData(String title, boolean font) {
            if (font) {
                this.mType = TYPE_FOOTER;
            } else {
                this.mType = TYPE_TEXT;
            }
            this.mTitle = title;
        }

        /**
         * isWeb selects TYPE_WEBVIEW, which opens the address inside the app. Otherwise the row is
         * TYPE_URL and opens in the browser.
         */
        public BindData(String title, String url, boolean isWeb) {
            if (isWeb) {
                this.mType = TYPE_WEBVIEW;
            } else {
                this.mType = TYPE_URL;
            }
            this.mTitle = title;
            this.mUrl = url;
        }

        /**
         * The entry starts as a separator and then has its type overwritten, because the (String,
         * String) constructor already means TYPE_URL.
         */
        public static BindData newInstanceCopyright(String title, String url) {
            BindData data = new BindData();
            data.mType = TYPE_COPYRIGHT;
            data.mTitle = title;
            data.mUrl = url;
            return data;
        }
    }

    /**
     * リストアイテムを保持・再利用時再設定を行うクラス
     */
    private static class ViewHolder {
        /**
         * Views are looked up once when a row is inflated and kept in the row's tag, so recycled
         * rows skip findViewById.
         */
        public TextView mTextViewTitle;
        public TextView mTextViewSubTitle;

        public ViewHolder() {
        }
    }

    /**
     * アダプタ
     */
    private static class AboutAdapter extends BaseAdapter {

        /**
         * Holds the application context, which is used only to get the layout inflater.
         */
        private Context mContext;
        private ArrayList<BindData> mList;
        private String mAppVersion;
        private int mSeparatorHeight;
        private int mItemHeight;

        public AboutAdapter(Context context, ArrayList<BindData> list) {
            this.mContext = context.getApplicationContext();
            this.mList = list;
            // The version is read once when the adapter is built, so each version row shows the
            // same string.
            this.mAppVersion = PackageUtil.getVersionName(context);

            Resources res = context.getResources();
            // Both heights are pixel sizes from dimension resources. Separator and footer rows use
            // mSeparatorHeight, and every other row uses mItemHeight.
            this.mSeparatorHeight = res.getDimensionPixelSize(R.dimen.listview_item_about_separator_height);
            this.mItemHeight = res.getDimensionPixelSize(R.dimen.listview_item_about_height);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return this.mList.size();
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(int position) {
            final int type = this.mList.get(position).mType;
            return ((type == BindData.TYPE_URL) || (type == BindData.TYPE_REVIEW) || (type == BindData.TYPE_WEBVIEW) || (type == BindData.TYPE_COPYRIGHT));
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes in a recycled row when it has one. In that case the holder comes
            // from the tag set when the row was inflated.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with the parent and false builds layout params from the parent without
                // attaching the view, which is why getLayoutParams() below returns an object.
                view = inflater.inflate(R.layout.listview_item_about, parent, false);
                holder = new ViewHolder();
                holder.mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                holder.mTextViewSubTitle = (TextView) view.findViewById(R.id.textViewSubTitle);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each case sets the background, height, both texts and both visibilities, because a
            // recycled row still carries the previous row's settings.
            final BindData data = this.mList.get(position);
            switch (data.mType) {
                case BindData.TYPE_TEXT:
                case BindData.TYPE_APPNAME:
                case BindData.TYPE_URL:
                case BindData.TYPE_REVIEW:
                case BindData.TYPE_WEBVIEW:
                case BindData.TYPE_COPYRIGHT:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    // The height is changed by writing to the row's existing layout params.
                    view.getLayoutParams().height = this.mItemHeight;
                    holder.mTextViewTitle.setText(data.mTitle);
                    holder.mTextViewSubTitle.setText("");

                    holder.mTextViewTitle.setVisibility(View.VISIBLE);
                    holder.mTextViewSubTitle.setVisibility(View.GONE);
                    break;

                case BindData.TYPE_APPVERSION:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.getLayoutParams().height = this.mItemHeight;
                    holder.mTextViewTitle.setText(data.mTitle);
                    // The version row is the only one that shows the subtitle.
                    holder.mTextViewSubTitle.setText(this.mAppVersion);

                    holder.mTextViewTitle.setVisibility(View.VISIBLE);
                    holder.mTextViewSubTitle.setVisibility(View.VISIBLE);
                    break;

                case BindData.TYPE_SEPARATOR:
                    // A separator is a light grey bar at separator height with both texts hidden.
                    view.setBackgroundColor(Color.LTGRAY);
                    view.getLayoutParams().height = this.mSeparatorHeight;
                    holder.mTextViewTitle.setText("");
                    holder.mTextViewSubTitle.setText("");

                    holder.mTextViewTitle.setVisibility(View.GONE);
                    holder.mTextViewSubTitle.setVisibility(View.GONE);
                    break;

                case BindData.TYPE_FOOTER:
                    // The footer has the separator's height and colour but shows its title at 11
                    // sp, since setTextSize(float) uses sp, in dark grey.
                    view.setBackgroundColor(Color.LTGRAY);
                    view.getLayoutParams().height = this.mSeparatorHeight;
                    holder.mTextViewTitle.setText(data.mTitle);
                    holder.mTextViewTitle.setTextSize(11);
                    holder.mTextViewTitle.setTextColor(Color.DKGRAY);
                    holder.mTextViewSubTitle.setText("");

                    holder.mTextViewTitle.setVisibility(View.VISIBLE);
                    holder.mTextViewSubTitle.setVisibility(View.GONE);
                    break;
            }

            return view;
        }
    }
}
