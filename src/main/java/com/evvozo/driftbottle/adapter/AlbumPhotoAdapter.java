/*
 * Feeds a grid of photo thumbnails from a list of PhotoWallModel entries. Each cell is a square
 * whose side is computed once from the screen width in the constructor. getView reuses or inflates
 * a griditem_photo cell, passes the entry's short picture to ImageManager.display and sets an
 * overlay view's visibility through UIManager.visibility, using the current user read at
 * construction. The add, reset and remove methods change the list in place and never call
 * notifyDataSetChanged, so the caller must do so after each change.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.util.LinkedList;
import java.util.List;

public class AlbumPhotoAdapter extends BaseAdapter
{

    private List<PhotoWallModel> mInfos;
    private User mySelf;
    /**
     * Side length in pixels of every cell, fixed at construction; integer division drops the
     * remainder, e.g. a 1080 px screen with the two dimensions at 12 px and 6 px gives (1080 - 24
     * - 18) / 3 = 346.
     */
    private int imgSize;

    /**
     * Keeps the caller's list itself, not a copy, so later changes through either side are shared.
     */
    public AlbumPhotoAdapter(List<PhotoWallModel> list, Context context)
    {
        mInfos = list;
        mySelf = UserManager.getInstance(context).getCurrentUser();
        Resources rs = context.getResources();
        // 屏幕宽度减去两侧边距和间隔后三等分
        imgSize = (UIManager.getDisplayMetrics(context).widthPixels - rs.getDimensionPixelSize(R.dimen.dimen4) * 2 - rs.getDimensionPixelSize(R.dimen.dimen2) * 3) / 3;
    }

    public AlbumPhotoAdapter(Context context)
    {
        this(new LinkedList<PhotoWallModel>(), context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.griditem_photo, null);
        }
        ImageView iv_photo = ViewHolder.get(convertView, R.id.iv_photo);
        View mVisibility = ViewHolder.get(convertView, R.id.item_photo_vip_visibility);

        PhotoWallModel visitor = mInfos.get(position);
        ImageManager.display(visitor.getShortPic(), iv_photo);

        mVisibility.setVisibility(UIManager.visibility(0, position, mySelf));
        // The cast assumes iv_photo sits in a RelativeLayout; width and height are both forced to
        // imgSize so each cell is square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_photo.getLayoutParams();
        params.height = imgSize;
        params.width = imgSize;

        iv_photo.setLayoutParams(params);
        return convertView;
    }

    @Override
    public int getCount()
    {
        return mInfos.size();
    }

    @Override
    public PhotoWallModel getItem(int arg0)
    {
        return mInfos.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    /**
     * 添加数据到表结尾
     */
    public void addItemLast(List<PhotoWallModel> datas)
    {
        if (mInfos == null)
        {
            mInfos = new LinkedList<PhotoWallModel>();
        }
        mInfos.addAll(datas);
    }

    /**
     * 添加数据到表头
     */
    public void addItemTop(List<PhotoWallModel> datas)
    {
        // Each item is inserted at index 0 in turn, so a batch [a, b] ends up as b, a ahead of the
        // old first item.
        for (PhotoWallModel info : datas)
        {
            mInfos.add(0, info);
        }
    }

    /**
     * 重置集合
     */
    public void reset(List<PhotoWallModel> datas)
    {
        if (mInfos == null)
        {
            mInfos = new LinkedList<PhotoWallModel>();
        } else
        {
            mInfos.clear();
        }
        mInfos.addAll(datas);
    }

    /**
     * Removes the first element equal to bottle by equals; nothing happens if it is absent.
     */
    public void remove(PhotoWallModel bottle)
    {
        if (mInfos != null)
        {
            mInfos.remove(bottle);
        }
    }

    public void addItem2Top(PhotoWallModel data)
    {
        if (mInfos == null)
        {
            mInfos = new LinkedList<PhotoWallModel>();
        }
        // Both branches put data at index 0; on an empty list add and add(0, ...) give the same
        // result.
        if (mInfos.isEmpty())
        {
            mInfos.add(data);
        } else
        {
            mInfos.add(0, data);
        }
    }

}
