/*
 * Backs an expandable contact list in which each group is one header letter and its children are
 * the users with that header. refreshData buckets a flat UserDetail list by header into
 * ContactData entries sorted by letter, and every group and child accessor indexes into that list.
 * Child rows show the nickname and a head image loaded through ImageDownloader, with a weakly held
 * listener that refreshes the list when a download completes. MyFilter narrows a fixed source list
 * by nickname prefix and passes the matches back through refreshData, so each filter pass rebuilds
 * the groups.
 */
package com.belnemex.greencampus.instantMessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 联系人ExpandableListView适配器
 */
public class PersonContactsAdapter extends BaseExpandableListAdapter
{

    private Context                      mContext;
    /**
     * Mass-message mode flag; changing it through setMassMessage also empties mGourpContactMap.
     */
    private boolean                      mMassMessage;
    /**
     * Groups in display order; every group position passed to this adapter is an index into this
     * list.
     */
    private List<ContactData>            mContactDataList;
    private ImageDownloadListener        mListener;
    /**
     * Within this class the map is only created and cleared; getGroupData hands out this same
     * instance, so changes made through it are seen here.
     */
    private HashMap<String, UserDetail>  mGourpContactMap;
    /**
     * Created on the first getFilter call and kept for the adapter's lifetime.
     */
    private MyFilter                     myFilter;

    public PersonContactsAdapter(Context context)
    {
        mContext = context;
        mContactDataList = new ArrayList<>();
        mGourpContactMap = new HashMap<>();
        mListener = new ImageDownloadListener(this);
    }

    /**
     * Rebuilds the groups from scratch and drops users whose header is null or empty. The
     * LinkedHashMap keeps users in input order inside each bucket, and the buckets are then sorted
     * by letter. Example: users u1, u2, u3 with headers B, A, B give group A holding u2 and group
     * B holding u1 then u3.
     */
    public void refreshData(List<UserDetail> userDetailList)
    {
        mContactDataList.clear();
        LinkedHashMap<String, List<UserDetail>> contactMap = new LinkedHashMap<>();
        for (UserDetail user : userDetailList)
        {
            String Key = user.getHeader();
            if (!StringUtils.isNullOrEmpty(Key))
            {
                List<UserDetail> contacts = contactMap.get(Key);
                if (contacts == null)
                {
                    contacts = new ArrayList<>();
                    contacts.add(user);
                    contactMap.put(Key, contacts);
                }
                else
                {
                    contacts.add(user);
                }
            }
        }
        for (String key : contactMap.keySet())
        {
            ContactData contactData = new ContactData();
            contactData.fistNameLetter = key;
            contactData.contactList = contactMap.get(key);
            mContactDataList.add(contactData);
        }
        // Sorting uses ContactData.compareTo, which is plain case-sensitive string order.
        Collections.sort(mContactDataList);
        notifyDataSetChanged();
    }

    /**
     * Switching the mode in either direction discards the collected entries and redraws the list.
     */
    public void setMassMessage(boolean isMassMessage)
    {
        this.mMassMessage = isMassMessage;
        mGourpContactMap.clear();
        notifyDataSetChanged();
    }

    public boolean getMassMessage()
    {
        return mMassMessage;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, UserDetail> getGroupData()
    {
        return this.mGourpContactMap;
    }

    @Override
    public UserDetail getChild(int groupPosition, int childPosition)
    {
        return mContactDataList.get(groupPosition).contactList.get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /**
     * Only new rows are inflated. Every bind then reattaches the head click listener and refills
     * the name and image, so a recycled row never keeps the previous user's data.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = initChildView(parent);
        }
        ChildViewHolder holder = (ChildViewHolder)convertView.getTag();
        initChildListener(holder, groupPosition, childPosition);
        fillChilData(holder, groupPosition, childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mContactDataList.get(groupPosition).contactList.size();
    }

    @Override
    public ContactData getGroup(int groupPosition)
    {
        return mContactDataList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return mContactDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = initGroupView(groupPosition, parent);
        }
        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        // Only rows built by initGroupView carry a GroupViewHolder tag.
        if (holder != null)
        {
            fillGroupData(holder, groupPosition);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /** 根据首字母获取组的位置 */
    public int getPositionByLetter(String letter)
    {
        // A linear scan for an exact, case-sensitive letter match returns that group's index, or
        // -1 when no group matches. Example: with groups A, C and D, letter C gives 1.
        for (ContactData contactData : mContactDataList)
        {
            if (contactData.fistNameLetter.equals(letter))
            {
                return mContactDataList.indexOf(contactData);
            }
        }
        return -1;
    }

    /** 创建GroupView */
    private View initGroupView(int groupPosition, ViewGroup parent)
    {
        View groupView = LayoutInflater.from(mContext).inflate(
                R.layout.im_adapter_letter, parent, false);
        GroupViewHolder holder = new GroupViewHolder();
        holder.mLetterView = (TextView)groupView.findViewById(R.id.letter_view);
        groupView.setTag(holder);
        return groupView;
    }

    /** 创建child View */
    private View initChildView(ViewGroup parent)
    {
        View childView = LayoutInflater.from(mContext).inflate(
                R.layout.im_adapter_person_contacts, parent, false);
        ChildViewHolder holder = new ChildViewHolder();
        holder.mHeadImage = (CircleImageView)childView.findViewById(R.id.contacts_head_image);
        holder.mContactsNameView = (TextView)childView.findViewById(R.id.contacts_name_text);
        childView.setTag(holder);
        return childView;
    }
    
    /** 填充Group数据 */
    private void fillGroupData(GroupViewHolder holder, int groupPosition)
    {
        ContactData contactData = mContactDataList.get(groupPosition);
        holder.mLetterView.setText(contactData.fistNameLetter);
    }

    /** 填充Child数据 */
    private void fillChilData(ChildViewHolder holder, int groupPosition,
            int childPosition)
    {
        UserDetail user = getChild(groupPosition, childPosition);
        holder.mContactsNameView.setText(user.getNick());
        // Clears any description left over from a recycled row.
        holder.mHeadImage.setContentDescription(null);
        initHeadImage(holder, groupPosition, childPosition);
    }
    
    private void initChildListener(ChildViewHolder holder, int groupPosition,
            int childPosition)
    {
        // A tap does nothing while no user id is stored. The current user's own head opens the
        // personal info screen; any other head opens that user's homepage with its id.
        final UserDetail user = getChild(groupPosition, childPosition);
        holder.mHeadImage.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                if(!StringUtils.isNullOrEmpty(UserDetailsManager.getUserId(mContext)))
                {
                    if(user.userId.equals(UserDetailsManager.getUserId(mContext)))
                    {
                        Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                        mContext.startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(mContext, OthersHomepageActivity.class);
                        intent.putExtra("userId", user.userId);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    /** 初始化头像 */
    private void initHeadImage(ChildViewHolder holder, int groupPosition,
            int childPosition)
    {
        UserDetail user = getChild(groupPosition, childPosition);
        // The download is sized to the head view's measured width and height as reported by
        // DensityUtils. A null bitmap means the image is not available yet, so the default head is
        // shown until the listener refreshes the list.
        ImageDownloader download = new ImageDownloader(mContext, ImageType.HEAD,
                DensityUtils.getMeasurWidth(holder.mHeadImage),
                DensityUtils.getMeasurHeigt(holder.mHeadImage));
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(user.logoPath);
        if (bitmap != null)
        {
            holder.mHeadImage.setImageBitmap(bitmap);
        }
        else
        {
            holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
        }
    }

    /** 获取Filter */
    public Filter getFilter(List<UserDetail> userList)
    {
        // The filter is built only once: only the list given on the first call is ever filtered,
        // and later arguments are ignored.
        if (myFilter == null)
        {
            myFilter = new MyFilter(userList);
        }
        return myFilter;
    }


    /**
     * One letter group. Ordering compares the letters with String.compareTo, so uppercase sorts
     * before lowercase; for example, B comes before a.
     */
    private class ContactData implements Comparable<ContactData>
    {
        public String           fistNameLetter;
        public List<UserDetail> contactList;

        @Override
        public int compareTo(ContactData another)
        {
            return fistNameLetter.compareTo(another.fistNameLetter);
        }
    }

    private class GroupViewHolder
    {
        private TextView mLetterView;
    }

    private class ChildViewHolder
    {
        public CircleImageView mHeadImage;
        public TextView        mContactsNameView;
    }

    /**
     * Holds the adapter weakly, so an outstanding download does not keep the adapter reachable.
     */
    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener
    {

        private WeakReference<PersonContactsAdapter> mAdapterRef;

        public ImageDownloadListener(PersonContactsAdapter adapter)
        {
            mAdapterRef = new WeakReference<>(adapter);
        }

        /**
         * The bitmap is not used; the refresh makes visible rows ask the downloader again.
         */
        @Override
        public void onSuccess(Bitmap bitmap)
        {
            PersonContactsAdapter adapter = mAdapterRef.get();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * A failed download keeps the default head.
         */
        @Override
        public void onFailed()
        {

        }

    }

    /**
     * The Filter base class runs performFiltering on a worker thread and publishResults on the UI
     * thread; both methods are synchronized on this filter.
     */
    private class MyFilter extends Filter
    {
        List<UserDetail> mOriginalList = null;

        public MyFilter(List<UserDetail> myList)
        {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results = new FilterResults();

            // A null source list is replaced by an empty one, so filtering then yields no matches.
            if (mOriginalList == null)
            {
                mOriginalList = new ArrayList<UserDetail>();
            }

            // An empty or null prefix returns the whole source list unchanged.
            if (prefix == null || prefix.length() == 0)
            {
                results.values = mOriginalList;
                results.count = mOriginalList.size();
            }
            else
            {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();

                final ArrayList<UserDetail> newValues = new ArrayList<UserDetail>();

                for (int i = 0; i < count; i++)
                {
                    final UserDetail user = mOriginalList.get(i);
                    // Matching is case-sensitive. A user matches when the nickname, or any word
                    // after splitting on single spaces, starts with the prefix. Example: for
                    // nickname Li Ming and prefix Mi, the whole-name test fails, then the word
                    // Ming matches.
                    final String username = user.getNick();

                    // compares the start of the whole name
                    if (username.startsWith(prefixString))
                    {
                        newValues.add(user);
                    }
                    else
                    {
                        // compares the start of every space-separated word
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++)
                        {
                            if (words[k].startsWith(prefixString))
                            {
                                newValues.add(user);
                                // Stopping at the first matching word adds each user at most once.
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint,
                FilterResults results)
        {
            // copy first: results.values may be mOriginalList itself
            List<UserDetail> values = new ArrayList<UserDetail>((List<UserDetail>)results.values);

            // Matches regroup the list through refreshData. With no matches, mContactDataList
            // keeps its current groups and the view is only told that the data set is invalid.
            if (results.count > 0)
            {
                refreshData(values);
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

}
