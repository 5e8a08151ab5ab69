/*
 * Shows the signed-in user's customers from the OverOrder endpoint in an expandable list grouped
 * by how many days have passed since each entry's shijian date. The view, adapter and listeners
 * are created once, when the root view is first built. OnRefresh runs from initView and again
 * whenever CareListener delivers notifyData; it rebuilds the adapter from the device contacts and
 * reloads. The fragment registers itself with CareListener in initListener and removes itself in
 * onDestroy. Pull-down and pull-up reload the whole list and finish their indicator from the
 * request callback.
 */
package com.raldaro.helper.fragment.care;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.CareAdapter;
import com.raldaro.helper.bean.CareBean;
import com.raldaro.helper.bean.CareResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.fragment.BaseFragment;
import com.raldaro.helper.listener.CareListener;
import com.raldaro.helper.listener.MyListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.view.PullToRefreshLayout;
import com.raldaro.helper.view.PullableExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：未订台客户
 */
public class NoSetFragment extends BaseFragment implements CareListener.OnOnCareListener{
    private PullableExpandableListView userlist;
    private CareAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private RelativeLayout mMessage;

    /**
     * Passed to loadDate but never changed here, so every request uses page 1 and size 10.
     */
    private int size = 10;
    private int page = 1;
    /**
     * Device contacts, read again on each OnRefresh and handed to a fresh CareAdapter.
     */
    private List<SystemContactBean> contacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup, including the first load through initView, runs only when rootView is null; a
        // reused view is returned without a new request or another listener registration.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.view_carelist, null);
            initView();
            initListener();
        }
        return rootView;
    }

    @Override
    public void initData() {
        loadDate(page, size, false, false);
    }

    @Override
    public void initView() {
        userlist = (PullableExpandableListView) rootView.findViewById(R.id.userlistView);
        mMessage = (RelativeLayout) rootView.findViewById(R.id.mMessage);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // OnRefresh must follow these lookups, because loadDate's callback uses userlist, mMessage
        // and pullToRefreshLayout.
        OnRefresh();

    }

    /**
     * Replaces the adapter rather than updating it, so the list shows contact-based content until
     * the callback calls setData with the grouped customers. The load uses refresh=false, so no
     * pull indicator is finished.
     */
    void OnRefresh() {
        contacts = myAppUtils.getAllContacts();
        adapter = new CareAdapter(getActivity(), contacts);
        userlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadDate(page, size, false, false);
    }


    @Override
    public void initListener() {
        // Paired with removeListener in onDestroy; while the fragment is registered, notifyData
        // triggers OnRefresh.
        CareListener.setListener(this);
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadDate(page, size, true, true);
                super.onRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadDate(page, size, true, false);
                super.onLoadMore(pullToRefreshLayout);
            }
        });
    }

    @Override
    public void onDestroy() {
        CareListener.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    public void loadDate(int page, int size, final boolean refresh, final boolean isHead) {

        String uid = Constant.getUser().uid;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        // Clears the static HttpUtils cache, shared by every HttpUtils instance, before the POST
        // is sent.
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/control/OverOrder.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        AbLogUtils.i(TAG, "已订台的数据:" + responseInfo.result);
                        CareResultBean careResultBean = mGson.fromJson(responseInfo.result, CareResultBean.class);
                        // A null result or an empty desc list shows the empty-state view and
                        // leaves the adapter's previous groups in place.
                        if (careResultBean != null && careResultBean.getDesc() != null && careResultBean.getDesc().size() > 0) {
                            mMessage.setVisibility(View.GONE);
                            HashMap<String, List<CareBean>> childMap = new HashMap<String, List<CareBean>>();
                            List<String> parent = new ArrayList<String>();
                            ArrayList<CareBean> oneList = new ArrayList<CareBean>();
                            ArrayList<CareBean> twoList = new ArrayList<CareBean>();
                            ArrayList<CareBean> threeList = new ArrayList<CareBean>();
                            for (CareBean careBean : careResultBean.getDesc()) {
                                // Age in days from the entry's shijian string to now, computed for
                                // each entry with a fresh Date. For example, 3 goes to oneList, 7
                                // and 30 go to twoList, and 31 goes to threeList.
                                Date sDate = DateUtils.strToDate(careBean.getShijian());
                                Date now = new Date();
                                int days = DateUtils.daysBetween(sDate,now);
                                if (days< 7) {
                                    oneList.add(careBean);
                                } else if (days >= 7 && days <= 30) {
                                    twoList.add(careBean);
                                } else if(days > 30){
                                    threeList.add(careBean);
                                }
                            }
                            // The oldest bucket is added first and only non-empty buckets get a
                            // header, so group 0 is the longest-idle non-empty group and the
                            // childMap keys match the parent entries one to one.
                            if (threeList.size() > 0) {
                                childMap.put("一个月以上未订台", threeList);
                                parent.add("一个月以上未订台");
                            }
                            if (twoList.size() > 0) {
                                childMap.put("一周以上未订台", twoList);
                                parent.add("一周以上未订台");
                            }
                            if (oneList.size() > 0) {
                                childMap.put("一周内未订台", oneList);
                                parent.add("一周内未订台");
                            }
                            adapter.setData(childMap, parent);
                            // Opens each group from index 0 to parent.size() - 1 once the adapter
                            // has the new data.
                            for (int i = 0; i < parent.size(); i++) {
                                userlist.expandGroup(i);
                            }
                            // refresh is false for loads from OnRefresh and initData, so only pull
                            // gestures finish an indicator, with 0 on both response branches.
                            if (refresh) {
                                if (isHead) {
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                        } else {
                            mMessage.setVisibility(View.VISIBLE);
                            if (refresh) {
                                if (isHead) {
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.v(TAG, " error  " + error + "msg    " + msg);
                        Toast.makeText(mContext, "网络请求异常", Toast.LENGTH_SHORT).show();
                        // Unlike an empty response, a failure leaves the adapter untouched but
                        // still shows the empty-state view; a pull indicator is finished with 1.
                        mMessage.setVisibility(View.VISIBLE);
                        if (refresh) {
                            if (isHead) {
                                pullToRefreshLayout.refreshFinish(1);
                            } else {
                                pullToRefreshLayout.loadmoreFinish(1);
                            }
                        }
                    }
                });
    }

    @Override
    public void notifyData() {
        OnRefresh();
    }
}
