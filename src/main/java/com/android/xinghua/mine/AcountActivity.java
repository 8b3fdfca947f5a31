/*
 * Shows one account's balances and its paged transaction list for the kind given in the
 * "AccountType" extra ("cash" or "integral"). A title-bar menu filters the list by transaction
 * type. onCreate builds the menu and views, then fires three independent posts, each with the user
 * token in an "apitoken" header. One fills the three header texts with balances, one loads page 1
 * of transactions into datalist through the adapter, and one fetches the type list that builds the
 * filter popup. Refresh, load-more and the popup share transType and PageNumber, so every later
 * page request keeps the filter last chosen.
 */
package com.android.xinghua.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.TranTypeBean;
import com.android.xinghua.bean.TransactionBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.CustomListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 账户明细
 */
public class AcountActivity extends BaseActivity {
    private TextView mCanUse;   //可用
    private TextView mExcept;   //待收
    private TextView mFreeze;   //冻结

    private CustomListView listView;    //账户列表
    private List<TransactionBean> datalist = new ArrayList<TransactionBean>();  //账户详情数据
    private Context mContext = AcountActivity.this;
    private MyBaseAdapter<TransactionBean> adapter = null;  //listview数据适配

    /**
     * Maps a transaction's type key to the drawable id of the icon shown in its row; filled at the
     * start of every loadData call.
     */
    private Map<String, Integer> imgMap = new HashMap<String, Integer>();
    private String AccountType; //判断账户类型
    /**
     * Suffix appended to every amount shown; set to "元" for cash and "分" for integral, both in
     * onCreate and again in the popup's dismiss listener.
     */
    private String unit = "分";
    /**
     * Page that the next load-more requests. A refresh resets it to 1 and each successful response
     * moves it one ahead, so after the first page arrives it holds 2.
     */
    private int PageNumber = 1;

    /**
     * These three strings are what the header shows; each keeps "0" until a balance response
     * supplies its field.
     */
    private String FreeValue = "0"; //可用数据返回值
    private String ReceivableValue = "0"; //待收数据返回值
    private String FrozenValue = "0"; //冻结数据返回值
    /**
     * Key of the current type filter, sent as "TransType"; it stays empty, like the first load's
     * argument, until a type is picked in the popup.
     */
    private String transType = "";

    // 弹出pop
    private TextView mTypeMenu;
    /**
     * Stays null until the type list arrives, which is why mTypeMenu is kept unclickable until
     * loadtype succeeds.
     */
    private PopupWindow mPopupWindow;
    private List<TranTypeBean> typeList;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_integral);

        // 判断账户类型
        AccountType = getIntent().getStringExtra("AccountType");
        // 获取顶部标题栏
        addContentView(mTabTitleBar, mTabParams);
        mTabTitleBar.showLeft();
        // Must run before initViews, which attaches a click listener to the mTypeMenu view created
        // here and would otherwise dereference null.
        addTabRightMenu();
        // 修改标题
        if ("cash".equals(AccountType)) {
            unit = "元";
            mTabTitleBar.setTile("现金账户");
        } else if ("integral".equals(AccountType)) {
            unit = "分";
            mTabTitleBar.setTile("积分账户");
        }

        initViews();    //加载布局
        // The three requests run independently, so their responses can arrive in any order.
        loadBaseData(); //加载基本资料：可用，待收，冻结
        loadData("", 0);    //加载账户记录
        loadtype();
    }


    private void initViews() {

        mCanUse = (TextView) findViewById(R.id.can_use);
        mExcept = (TextView) findViewById(R.id.expect);
        mFreeze = (TextView) findViewById(R.id.freeze);

        // 列表视图加载
        listView = (CustomListView) findViewById(R.id.integral_listview);
        // Each row shows the type icon, the type name, the formatted creation time and the amount
        // with unit; tapping a row opens its details.
        adapter = new MyBaseAdapter<TransactionBean>(mContext, datalist, R.layout.mine_integral_list_item) {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void convert(ViewHolder holder, final TransactionBean item) {
                //设置图片
                if (imgMap.get(item.getTransactionTypekey()) != null) {
                    // Types without an entry in imgMap leave the icon view as it already is.
                    holder.setImageResource(R.id.integral_icon, imgMap.get(item.getTransactionTypekey()));
                }
                //账户名
                holder.setText(R.id.integral_title, item.getTransactionTypeName());
                //时间
                holder.setText(R.id.integral_time, Util.formatDateAndTime(item.getCreate_dt()));
                //设置数据
                holder.setText(R.id.integral_item_number, item.getValue() + unit);
                //item点击事件
                holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //跳转到详情界面
                        Intent intent = new Intent();
                        intent.setClass(AcountActivity.this,
                                TransDetailActivity.class);
                        // The whole bean travels in the intent, so TransactionBean has to be
                        // Serializable or Parcelable for this overload to compile.
                        intent.putExtra("bean", item);
                        startActivity(intent);
                    }
                });
            }
        };

        listView.setAdapter(adapter);

        //设置下拉刷新事件
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh keeps the type last picked in the menu and resets to page 1.
                loadData(transType, 0);
            }
        });

        //设置加载更多事件
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Passes transType, the key of the type last picked in the menu, so more pages keep
                // the current filter. PageNumber is left as it is.
                loadData(transType, 1);
            }
        });

        //类型筛选菜单
        mTypeMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops the type grid below the title bar and shows a prompt title; the dismiss
                // listener set in initPopMenu puts the account title back.
                mPopupWindow.showAsDropDown(mTabTitleBar);
                mTabTitleBar.setTile("选择类型");
            }
        });
        // After setOnClickListener, which makes the view clickable again.
        mTypeMenu.setClickable(false);
    }

    /**
     * 添加右侧菜单
     */
    private void addTabRightMenu() {
        mTypeMenu = new TextView(this);
        mTypeMenu.setText("分类");
        mTypeMenu.setTextColor(Color.parseColor("#ffffff"));
        mTypeMenu.setTextSize(18);
        Drawable drawable = getResources().getDrawable(com.lantavel.classmatelibs.R.drawable.arrow_to_down_white);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the arrow would not be shown.
        drawable.setBounds(
                0,//表示图片的左边和上边应该出现的位置，这里表示左上角的坐标
                0,
                drawable.getMinimumWidth(),//图片宽
                drawable.getMinimumHeight());
        mTypeMenu.setCompoundDrawables(
                null, null,
                drawable, null);
        mTypeMenu.setCompoundDrawablePadding(5);
        mTypeMenu.setPadding(0, 0, 0, 0);
        mTypeMenu.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.setMargins(0, 0, 20, 0);
        mTabTitleBar.addView(mTypeMenu, params1);
    }

    /**
     * 获取基本资料
     */
    private void loadBaseData() {
        String url = null;

        // Only "cash" and "integral" choose an endpoint here.
        if ("cash".equals(AccountType)) {
            url = Util.getURL("/Account/MyCashAccount/0");
        } else if ("integral".equals(AccountType)) {
            url = Util.getURL("/Account/MyIntegralAccount/0");
        }

        AjaxParams params = new AjaxParams();
        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};
        FinalHttp fh = new FinalHttp();
        fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable error, String strMsg) {
                super.onFailure(error, strMsg);
            }

            @Override
            public void onSuccess(Object response, String url) {
                super.onSuccess(response, url);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing field makes getDouble throw, ending this block early. If "FreeValue"
                // is missing, all three strings keep their earlier values; if only "FrozenValue"
                // is missing, the first two are updated and the third is not.
                try {
                    Double freeValue = obj.getDouble("FreeValue");
                    FreeValue = String.valueOf(freeValue);
                    // Above 10000 the text comes from BigDecimal instead of Double. Whole numbers
                    // then print without ".0" or an exponent: 20000.0 shows as "20000" and
                    // 10000.1 as "10000.1", while 500.0 stays "500.0".
                    if (freeValue > 10000) {
                        BigDecimal bigDecimal = BigDecimal.valueOf(freeValue).stripTrailingZeros();
                        FreeValue = bigDecimal.toPlainString();
                    }
                    Double receivableValue = obj.getDouble("ReceivableValue");
                    ReceivableValue = String.valueOf(receivableValue);
                    // Same over-10000 formatting rule as the free value above.
                    if (receivableValue > 10000) {
                        BigDecimal ReceivableVal = BigDecimal.valueOf(receivableValue).stripTrailingZeros();
                        ReceivableValue = ReceivableVal.toPlainString();
                    }
                    Double frozenValue = obj.getDouble("FrozenValue");
                    FrozenValue = String.valueOf(frozenValue);
                    if (frozenValue > 10000) {
                        BigDecimal bigDecimal2 = BigDecimal.valueOf(frozenValue).stripTrailingZeros();
                        FrozenValue = bigDecimal2.toPlainString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These run even after a missing field, so the header shows whatever the three
                // strings held at that point, with the current unit.
                mCanUse.setText("可用:" + FreeValue + unit);
                mExcept.setText("待收:" + ReceivableValue + unit);
                mFreeze.setText("冻结:" + FrozenValue + unit);
            }
        });
    }

    /**
     * 网络请求获得分类数据
     */
    private void loadtype() {
        String url = Util.getURL("/ListParam/GetAllTransactionType/0");
        AjaxParams params = new AjaxParams();

        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};

        FinalHttp fh = new FinalHttp();
        fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable error, String strMsg) {
                super.onFailure(error, strMsg);
            }

            @Override
            public void onSuccess(Object response, String url) {
                super.onSuccess(response, url);

                // Order matters: initPopMenu hands typeList to its adapter, so the list must be
                // parsed first, and the menu becomes clickable only once mPopupWindow exists.
                getTypeData(response.toString());
                initPopMenu();
                mTypeMenu.setClickable(true);
            }
        });
    }

    /**
     * Replaces typeList with a fresh list on every call, one TranTypeBean per element of the JSON
     * array.
     */
    private void getTypeData(String json) {
        typeList = new ArrayList<TranTypeBean>();

        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int length;
        JSONObject obj;

        // A response that is not a JSON array, or an empty one, leaves typeList empty, so the
        // popup grid has no entries.
        if (array != null && array.length() > 0) {
            length = array.length();
            for (int i = 0; i < length; i++) {
                // Reset each pass, so an element that fails to parse gives a bean whose four
                // fields are all empty strings; that bean is still added.
                obj = null;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TranTypeBean bean = new TranTypeBean();
                bean.setId(parseJsonBykey(obj, "$id"));
                bean.setEid(parseJsonBykey(obj, "Eid"));
                bean.setKey(parseJsonBykey(obj, "Key"));
                bean.setName(parseJsonBykey(obj, "Name"));
                typeList.add(bean);
            }
        }
    }

    /**
     * 加载账户记录
     */
    private void loadData(String TransType, final int check) {
        //设置图片
        imgMap.put("add", com.lantavel.classmatelibs.R.drawable.type_zengjia);    //增加
        // The same nine keys are put on every call, so the map never grows; only the values are
        // replaced.
        imgMap.put("cash", com.lantavel.classmatelibs.R.drawable.type_tixian);   //现金
        imgMap.put("freezedel", com.lantavel.classmatelibs.R.drawable.type_kouchu); //扣除
        imgMap.put("freeze", com.lantavel.classmatelibs.R.drawable.type_dongjie);    //冻结
        imgMap.put("recharge", com.lantavel.classmatelibs.R.drawable.type_chongzhi);  //充值
        imgMap.put("royalties", com.lantavel.classmatelibs.R.drawable.type_ticheng);  //提成
        imgMap.put("transferfrom", com.lantavel.classmatelibs.R.drawable.type_zhuanru);   //转进
        imgMap.put("transferto", com.lantavel.classmatelibs.R.drawable.type_zhuanchu);    //转出
        imgMap.put("freezereturn", com.lantavel.classmatelibs.R.drawable.type_zhuanfa);

        String url = Util.getURL("/Account/MyTransactions/0");
        AjaxParams params = new AjaxParams();
        params.put("AccountType", AccountType);
        params.put("TransType", TransType);
        params.put("CountPerPage", Variable.PAGERCOUNT + "");

        // 0 marks a refresh or a new filter, so page 1 is requested; any other value requests the
        // stored PageNumber.
        if (check == 0) {
            PageNumber = 1;
        }
        params.put("PageNumber", PageNumber + "");

        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};

        FinalHttp fh = new FinalHttp();
        fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable error, String strMsg) {
                super.onFailure(error, strMsg);
                // On failure PageNumber is not advanced, so the next load-more asks for the same
                // page again.
                if (check == 0) {
                    listView.onRefreshComplete();
                } else {
                    listView.onLoadMoreComplete();
                }
            }

            @Override
            public void onSuccess(Object response, String url) {
                super.onSuccess(response, url);

                List<TransactionBean> list = JsonUtil.getTransactionData(response.toString());
                // A short page (fewer than Variable.PAGERCOUNT items) turns load-more off. A full
                // page turns it on, even when it happens to be the last one, so one more request
                // may come back empty.
                if (list.size() < Variable.PAGERCOUNT) {
                    listView.setCanLoadMore(false);
                } else {
                    listView.setCanLoadMore(true);
                }

                if (check == 0) {
                    listView.onRefreshComplete();
                    // On a page-1 load the old rows are dropped before the new ones are added, so
                    // a refresh replaces the list instead of appending to it.
                    datalist.clear();
                    adapter.addList(list);
                    // Together with the increment below, a page-1 response leaves PageNumber at 2,
                    // so the next load-more asks for page 2; after that each load-more adds one.
                    PageNumber = 1;
                } else {
                    listView.onLoadMoreComplete();
                    adapter.addList(list);
                }
                PageNumber++;
            }
        });
    }

    //类型筛选菜单
    private void initPopMenu() {
        //初始化PopupWindow
        View view = LayoutInflater.from(mContext).inflate(R.layout.popmenu_type_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);

        MyBaseAdapter<TranTypeBean> itemTypeAdapter = new MyBaseAdapter<TranTypeBean>(
                mContext, typeList, R.layout.type_menu_item) {

            @Override
            public void convert(ViewHolder holder, final TranTypeBean item) {
                holder.setText(R.id.menu, item.getName());
                holder.getView(R.id.menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭pop
                        mPopupWindow.dismiss();
                        // Empties the list at once so rows of the previous filter are not shown
                        // while the new request is running.
                        datalist.clear();
                        adapter.replaceList(datalist);
                        // Stored so that later refresh and load-more calls keep this filter.
                        transType = item.getKey();
                        //修改标题
                        mTabTitleBar.setTile(item.getName());
                        //刷新数据
                        loadData(item.getKey(), 0);
                    }
                });
            }
        };
        gridView.setAdapter(itemTypeAdapter);

        int width = ViewGroup.LayoutParams.FILL_PARENT;
        int height = ViewGroup.LayoutParams.FILL_PARENT;

        // The last argument makes the popup focusable; the background drawable is set because
        // older Android releases dismiss a popup on outside touches only when it has one.
        mPopupWindow = new PopupWindow(view, width, height, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popAnimationLeft2Right);
        mPopupWindow.setOutsideTouchable(true);

        //PopupWindow消失监听方法
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs whenever the popup closes, whether a type was picked or the user touched
            // outside it.
            @Override
            public void onDismiss() {
                //设置标题
                if ("cash".equals(AccountType)) {
                    unit = "元";
                    mTabTitleBar.setTile("现金账户");
                } else if ("integral".equals(AccountType)) {
                    unit = "分";
                    mTabTitleBar.setTile("积分账户");
                }
            }
        });
    }

    /**
     * 解析json数据
     *
     * @param obj
     * @param key
     * @return
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        // Returns the empty string when obj is null, the key is absent or getString throws, so
        // getTypeData can fill beans without null checks.
        String value = "";
        if (obj != null && obj.has(key)) {
            try {
                value = obj.getString(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }
}
