/*
 * Home tab of the app, made of three parts. A header carousel shows three bundled images, a
 * hot-news list is filled by one server request, and category tiles lead to other screens. Five
 * tiles, and the "look more" link, open LookInfoActivity with a "type" extra naming a category.
 * Another tile opens a web view. Tapping a list row opens InfoDetailActivity with that row's
 * InfoBean. onCreateView creates and attaches the adapter before loadHotNewsData starts, so the
 * asynchronous result always has an adapter to fill.
 */
package com.android.xinghua.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.ImageBean;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.tools.MyWebView;
import com.android.xinghua.treasure.InfoDetailActivity;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.CustomListView;
import com.android.xinghua.views.RoundTurnImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View mContentView;
    private RelativeLayout headerViewLayout;
    //    热门资讯
    private CustomListView hotListView;
    private MyBaseAdapter<InfoBean> adapter;

    private List<ImageBean> imageBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.home, null);
        // All widgets are looked up inside the body_layout child rather than the root view.
        View view = mContentView.findViewById(R.id.body_layout);

        headerViewLayout = (RelativeLayout) view.findViewById(R.id.header_web_map_view);

        hotListView = (CustomListView) view.findViewById(R.id.hot_news_listview);

        // Refresh and load-more are off, so the list shows only the single page fetched by
        // loadHotNewsData.
        hotListView.setCanRefresh(false);
        hotListView.setCanLoadMore(false);
        hotListView.serIsShowAllHeight(true);
        adapter = new MyBaseAdapter<InfoBean>(getActivity()) {
            @Override
            public void convert(ViewHolder holder, final InfoBean item) {

                holder.setText(R.id.tv_title, item.getTitle());

                holder.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", item);
                        intent.setClass(getActivity(), InfoDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
        // The row layout is set before the adapter is attached to the list.
        adapter.setitemLayoutId(R.layout.home_hot_listview_item);
        hotListView.setAdapter(adapter);

        LinearLayout tanbao = (LinearLayout) view.findViewById(R.id.tan_bao_layout);
        LinearLayout qiyezhanshi = (LinearLayout) view.findViewById(R.id.qi_ye_layout);
        LinearLayout qiuzhi = (LinearLayout) view.findViewById(R.id.qiu_zhi_layout);
        LinearLayout zhaoping = (LinearLayout) view.findViewById(R.id.zao_ping_layout);
        LinearLayout tucao = (LinearLayout) view.findViewById(R.id.tu_cao_layout);
        RelativeLayout xuanchuan = (RelativeLayout) view.findViewById(R.id.xuan_cuan_layout);
        RelativeLayout huodong = (RelativeLayout) view.findViewById(R.id.huo_dong_layout);
        TextView btLookMore = (TextView) view.findViewById(R.id.bt_look_more);
        tanbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        qiyezhanshi.setOnClickListener(new View.OnClickListener() {
            // Opens MyWebView, passing the page title and address as "title" and "url" extras.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyWebView.class);
                intent.putExtra("title", "\ufffd\ufffd\u04b5\u0579\u02be");
                intent.putExtra("url", "http://showcase.example");
                startActivity(intent);
            }
        });
        // These five tiles share the fragment's onClick, which picks the category from the clicked
        // view's id.
        qiuzhi.setOnClickListener(this);
        zhaoping.setOnClickListener(this);
        tucao.setOnClickListener(this);
        xuanchuan.setOnClickListener(this);
        huodong.setOnClickListener(this);

        btLookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LookInfoActivity.class);
                // "AllAward" names the same listing that loadHotNewsData fetches from
                // /Infor/AllAward, so "look more" continues the hot list.
                intent.putExtra("type", "AllAward");
                startActivity(intent);
            }
        });
        // The request starts before the header is built. Its callback runs later, once the view is
        // already returned.
        loadHotNewsData();

        displayHeaderImage();
        return mContentView;
    }

    private void displayHeaderImage() {
        // Three bundled drawables are shown in the order they are added, and the carousel fills
        // the whole header layout.
        imageBeans = new ArrayList<>();
        ImageBean bean = new ImageBean();
        bean.setResID(com.lantavel.classmatelibs.R.drawable.ad_src_1);
        imageBeans.add(bean);
        bean = new ImageBean();
        bean.setResID(com.lantavel.classmatelibs.R.drawable.ad_src_2);
        imageBeans.add(bean);
        bean = new ImageBean();
        bean.setResID(com.lantavel.classmatelibs.R.drawable.ad_src_3);
        imageBeans.add(bean);

        RoundTurnImageView mapView = new RoundTurnImageView(getActivity(), imageBeans);
        headerViewLayout.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mapView.startScoll();
    }

    private void loadHotNewsData() {
        String url = Util.getURL("/Infor/AllAward/0");

        AjaxParams params = new AjaxParams();

        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        // Requests page 0, with Variable.PAGERCOUNT items per page, authenticated by the apitoken
        // header.
        params.put("CountPerPage", Variable.PAGERCOUNT + "");
        params.put("PageNumber", "0");
        Header[] headers = {basicHeader};
        new FinalHttp().post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On failure the list stays empty and no message is shown.
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(Object t, String url) {
                super.onSuccess(t, url);
                List<InfoBean> infoBeans = JsonUtil.getInfoData(t.toString());
                // The list's height is recalculated after each data change, because it cannot
                // scroll on its own.
                adapter.replaceList(infoBeans);
                Util.setListViewHight(adapter, hotListView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LookInfoActivity.class);

        // Each case maps a tile to a category key for LookInfoActivity. Only the five tiles
        // registered in onCreateView reach this method.
        switch (v.getId()) {
            case R.id.zao_ping_layout:
                intent.putExtra("type", "employ");
                break;
            case R.id.tu_cao_layout:
                intent.putExtra("type", "gossip");
                break;
            case R.id.qiu_zhi_layout:
                intent.putExtra("type", "job");
                break;
            case R.id.xuan_cuan_layout:
                intent.putExtra("type", "self_introduction");
                break;
            case R.id.huo_dong_layout:
                intent.putExtra("type", "activity");
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
