/*
 * Shows a list of album pictures whose last entry is a reserved add slot rather than a photo. With
 * type 1 the add slot is hidden and no remove icons appear; any other type shows remove icons and
 * a clickable add slot. Add, delete and browse taps are not handled here but broadcast through
 * three static listener lists that activities register themselves into. Because the lists are
 * static, registrations are shared by every adapter instance and persist until the activity
 * removes itself. The adapter never changes mPathList; the listeners are expected to update it and
 * refresh.
 */
package com.raldaro.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InformationPicAdapter extends BaseAdapter{


	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyPhotoAlbumBean> mPathList;
	private ImageLoader mImageLoader;
	
	/**
	 * Entry limit including the add slot, so at most eight photos; the toast therefore reports max
	 * - 1.
	 */
	private int max = 9;
	
    /**
     * 1 means display-only; any other value enables adding and removing.
     */
    private int type = 1;

	public InformationPicAdapter(Context mContext, List<MyPhotoAlbumBean> mPathList,int type) {
		super();
		this.mContext = mContext;
		this.type = type;
		mInflater = LayoutInflater.from(mContext);
		this.mPathList = mPathList;
		//获得旧的 Imageloader引用
		mImageLoader = MyApplication.getImageLoaderInstance();
	}

  
	/**
	 * Listeners are notified in registration order; an activity registered twice is notified
	 * twice.
	 */
	public static List<OnAddListener> addListeners = new ArrayList<InformationPicAdapter.OnAddListener>();
	public static List<OnDeleteListener> deleteListeners = new ArrayList<InformationPicAdapter.OnDeleteListener>();
	public static List<OnBrowseListener> browseListeners = new ArrayList<InformationPicAdapter.OnBrowseListener>();

    public interface OnAddListener {
        void notifyAdd();
    }

    /**
     * The activity must implement OnAddListener, otherwise the cast throws ClassCastException.
     */
    public static void setAddListener(Activity activity) {
    	OnAddListener listener = (OnAddListener) activity;
    	addListeners.add(listener);
    }
    
    public static void removeAddListener(Activity activity) {
        // Removes the first entry equal to the activity; nothing happens if it was never added.
        addListeners.remove(activity);
    }

    /**
     * Notifies every registered listener, including ones registered by other screens.
     */
    void notifyAdd() {
        for (OnAddListener listener : addListeners) {
            listener.notifyAdd();
        }
    }
    
    public interface OnDeleteListener {
        void notifyDelete(String id);
    }

    public static void setDeleteListener(Activity activity) {
    	OnDeleteListener listener = (OnDeleteListener) activity;
    	deleteListeners.add(listener);
    }
    
    /**
     * Scans to confirm the activity is registered, then removes one occurrence of it.
     */
    public static void removeDeleteListener(Activity activity) {
    	Activity mActivity = null;
        for (OnDeleteListener lis : deleteListeners) {
        	if(activity.equals(lis)){
        		mActivity = activity;
        	}
        }
    	if(mActivity!=null){
    		deleteListeners.remove(mActivity);
    	}
    }

    /**
     * The argument is the photo's id, passed unchanged to every delete listener.
     */
    void notifyDelete(String catalog) {
        for (OnDeleteListener listener : deleteListeners) {
            listener.notifyDelete(catalog);
        }
    }
    
    
    public interface OnBrowseListener {
        void notifyBrowse(int id);
    }

    public static void setBrowseListener(Activity activity) {
    	OnBrowseListener listener = (OnBrowseListener) activity;
    	browseListeners.add(listener);
    }
    
    /**
     * Same removal scheme as removeDeleteListener, with a log line when the activity is found.
     */
    public static void removeBrowseListener(Activity activity) {
    	Activity mActivity = null;
        for (OnBrowseListener lis : browseListeners) {
        	if(activity.equals(lis)){
        		AbLogUtils.i("OnPartyRefreshListener", "removeListener:"+activity.getClass().getName());
        		mActivity = activity;
        	}
        }
    	if(mActivity!=null){
    		browseListeners.remove(mActivity);
    	}
    }

    /**
     * Sends the tapped row's position, not a photo id.
     */
    void notifyBrowse(int id) {
        for (OnBrowseListener listener : browseListeners) {
            listener.notifyBrowse(id);
        }
    }




	@Override
	public int getCount() {
		return  mPathList.size();
	}




	@Override
	public Object getItem(int position) {
		return mPathList.get(position);
	}




	@Override
	public long getItemId(int position) {
		return position;
	}


    /**
     * Caches the picture and remove icon views so a recycled row skips findViewById.
     */
    class  ViewHolder{    
		public ImageView picView;    
		public ImageView removeView;
    }    
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder holder;    
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_information_pic, null);
			holder = new ViewHolder();
			holder.picView = (ImageView)convertView.findViewById(R.id.img_pic);	
			holder.removeView = (ImageView)convertView.findViewById(R.id.img_remove);	
			convertView.setTag(holder);				
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		String path = mPathList.get(position).img;
        // Stays empty for an empty path, which setHeadImg turns into the default head.
        String mUrl = "";
		if(!TextUtils.isEmpty(path)){
			String image = path.substring(0, 9);
			if(image.equals("http://wx")){
				mUrl = path;
			}else if(image.equals("drawable:")){
				mUrl = path;
			}else{
				String image1 = path.substring(0, 6);
				if (image1.equals("image/")) {
					mUrl = "http://img.example/" + path;
				}else{
					mUrl = path;
				}
			}
		}

		
		setHeadImg(mUrl, holder.picView, mImageLoader);
		
		// The last position is the add slot, which never shows a remove icon.
		if (position == mPathList.size() - 1) {
            holder.removeView.setVisibility(View.GONE);
            if (type == 1) {
                holder.picView.setVisibility(View.GONE);
            } else {
                holder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With eight photos plus the slot the size reaches max, so a toast is
                        // shown instead of notifying.
                        if (mPathList.size() == max) {
                            showToast("最多选择" + (max - 1) + "张相片", Toast.LENGTH_SHORT);
                        } else {
                            notifyAdd();
                        }
                        AbLogUtils.i("InformationPicAdapter", "position1:" + position);
                    }
                });
            }
        } else {
            if (type == 1) {
                holder.removeView.setVisibility(View.GONE);
            } else {
                holder.removeView.setVisibility(View.VISIBLE);
                // Delete sends the bean's id; the row stays until a listener changes the list and
                // refreshes.
                holder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = mPathList.get(position).id;
                        notifyDelete(id);
                        AbLogUtils.i("InformationPicAdapter", "删除：" + position);
                    }
                });
            }
            // A recycled view of the hidden add slot must show its picture again.
            holder.picView.setVisibility(View.VISIBLE);
            // Every photo row, in either type, reports a tap as a browse of its position.
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyBrowse(position);
                    AbLogUtils.i("InformationPicAdapter", "查看：" + position);
                }
            });
        }
		
		return convertView;
	}
    
    void setHeadImg(String path, ImageView img, ImageLoader mImageLoader){
    	if(!TextUtils.isEmpty(path)){
        	// Options are rebuilt on every call and cache in memory only.
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
    		.showImageForEmptyUri(R.drawable.icon_head_default)
    		.showImageOnFail(R.drawable.icon_head_default)
    		.cacheInMemory(true).build();
    		mImageLoader.displayImage(path, img, options);
        }else{
        	// An empty path skips the loader and shows the default head directly.
        	img.setImageResource(R.drawable.icon_head_default);
        }
    }
	
	/**
	 * 描述：显示toast.
	 * 
	 * @param text the text
	 * @param duration the duration
	 */
	public void showToast(String text, int duration) {	
	    Toast toast=Toast.makeText(mContext,text, duration);    
		// Centres the toast instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();   
	}
	
}
