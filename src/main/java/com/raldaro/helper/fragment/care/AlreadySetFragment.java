/*
 * Shows the signed-in user's customers, fetched from the CeaseOrder endpoint, in an expandable
 * list grouped by each customer's monthly count. onCreateView inflates the layout and builds the
 * adapter from the device contacts once. On every call it then attaches the pull listener and
 * starts a load. loadDate posts the user id, and its callback sorts the returned entries into up
 * to three groups, hands them to the adapter, expands them and ends whichever pull gesture started
 * the request. Pull-down and pull-up both reload the whole list, and neither changes the page.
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
import com.raldaro.helper.listener.MyListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.view.PullToRefreshLayout;
import com.raldaro.helper.view.PullableExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlreadySetFragment extends BaseFragment {
    /**
     * Page size and page number passed to loadDate; nothing in this class changes either, so every
     * load uses page 1 and size 10.
     */
    public int size = 10;
    public int page = 1;
    private PullableExpandableListView userlist;
    private CareAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Empty-state view, hidden when the response has at least one entry and shown when it has
     * none.
     */
    private RelativeLayout mMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built only on the first call and reused after that. Listener
        // setup and the load below run on every call, so each time the view is recreated a new
        // request is sent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_carelist, null);
            initView();
        }
        initListener();
        initData();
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
        // The adapter starts from the device contacts; the grouped customer data later replaces
        // its content through setData.
        List<SystemContactBean> list = myAppUtils.getAllContacts();
        adapter = new CareAdapter(getActivity(), list);
        userlist.setAdapter(adapter);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
    }


    @Override
    public void initListener() {
        // Both gestures reload the full list with refresh set, so the callback finishes the
        // matching indicator; isHead tells pull-down (true) from pull-up (false).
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
    public void onClick(View v) {

    }

    /**
     * Loads the customer list and groups it by monthly count.
     * page and size are not sent to the server.
     */
    public void loadDate(int page, int size, final boolean refresh, final boolean isHead) {

        String uid = Constant.getUser().uid;
        RequestParams params = new RequestParams();
        // Only the user id goes into the POST body.
        params.addBodyParameter("uid", uid);
        // Clears the static HttpUtils cache, which every HttpUtils instance shares, before the
        // request is sent.
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/control/CeaseOrder.php",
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
                        // A null result or a missing or empty desc list counts as no data: the
                        // empty-state view shows and the adapter is not updated, so the previous
                        // groups stay on screen.
                        if (careResultBean != null && careResultBean.getDesc() != null && careResultBean.getDesc().size() > 0) {
                            mMessage.setVisibility(View.GONE);
                            HashMap<String, List<CareBean>> childMap = new HashMap<String, List<CareBean>>();
                            List<String> parent = new ArrayList<String>();
                            ArrayList<CareBean> oneList = new ArrayList<CareBean>();
                            ArrayList<CareBean> twoList = new ArrayList<CareBean>();
                            ArrayList<CareBean> threeList = new ArrayList<CareBean>();
                            // Buckets by monthly count: below 5 goes to oneList, 5 to 10 inclusive
                            // to twoList, above 10 to threeList. For example, 4 goes to oneList, 5
                            // and 10 go to twoList, and 11 goes to threeList.
                            for (CareBean careBean : careResultBean.getDesc()) {
                                if (careBean.getMonthsum()< 5) {
                                    oneList.add(careBean);

                                } else if (careBean.getMonthsum() >= 5 && careBean.getMonthsum() <=10) {
                                    twoList.add(careBean);
                                } else if(careBean.getMonthsum() > 10){
                                    threeList.add(careBean);
                                }
                            }
                                // Groups are added highest count first and only when non-empty, so
                                // parent index 0 is the top non-empty bucket and the childMap keys
                                // match the parent entries.
                                if (threeList.size() > 0) {
                                    childMap.put("非常重要客户", threeList);
                                    parent.add("非常重要客户");
                                }
                                if (twoList.size() > 0) {
                                    childMap.put("重要客户", twoList);
                                    parent.add("重要客户");
                                }
                                if (oneList.size() > 0) {
                                    childMap.put("一般客户", oneList);
                                    parent.add("一般客户");
                                }
                            adapter.setData(childMap, parent);
                            // Expands each group index from 0 to parent.size() - 1 after the
                            // adapter receives the new groups, so every customer row is visible
                            // without tapping a header.
                            for (int i = 0; i < parent.size(); i++) {
                                userlist.expandGroup(i);
                            }
                            // Initial loads pass refresh=false, so no indicator is finished; pulls
                            // finish the header or footer with 0 here and with 1 in onFailure.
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
                        // On failure a toast is shown, and the current list and empty-state view
                        // are left as they are; only a pending pull indicator is finished, with 1.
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

}
