/*
 * Customer-service page: a grid of the entries CustomerServicePresenter builds (icon and name).
 * A tap is dispatched by the entry id: 0 online service, 1 copy QQ, 2 QQ group, 3 phone. The
 * view side dials, opens QQ links, shows the online-service page and toasts.
 */
package com.game.mobile.ui.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mobile.model.CustomerGridBean;
import com.game.mobile.ui.CommonFragmentDialog;
import com.game.mobile.utils.ResUtil;
import com.game.mobile.utils.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is only the View half: its presenter must already be set through setPresenter
 * before the view is created, because onViewCreated calls start on it. UserCenterActivity does
 * this by building a CustomerServicePresenter on the fragment right after creating it.
 */
public class CustomerServiceFragment extends Fragment implements CustomerServiceContract.View {

    private CustomerServiceContract.Presenter presenter;
    private GridView gridView;
    /**
     * The adapter and the click listener both read this one list. It is final and refilled in
     * place, so the adapter never has to be handed a new list.
     */
    private final List<CustomerGridBean> beans = new ArrayList<>();
    private GridAdapter adapter;

    @Override
    public void setPresenter(CustomerServiceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), "game_fragment_customer_service"), container, false);
        // A clickable root takes every tap on empty parts of the page, so those taps are not
        // passed to views lying beneath it.
        view.setClickable(true);
        gridView = view.findViewById(ResUtil.getId(getActivity(), "customer_gv"));
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The switch uses the entry's own id, not its grid position, so the presenter may
                // order or leave out entries freely. For example, with the list [phone (3), online
                // (0)], a tap on position 0 calls callPhone. An id outside 0 to 3 does nothing.
                switch (beans.get(position).getId()) {
                    case 0:
                        presenter.consultServiceOnLine();
                        break;
                    case 1:
                        presenter.copyQQ();
                        break;
                    case 2:
                        presenter.joinQQGroup();
                        break;
                    case 3:
                        presenter.callPhone();
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start runs only after onCreateView has built the grid and the adapter, so a showData
        // call from the presenter has an adapter to refresh.
        presenter.start();
    }

    @Override
    public void showData(List<CustomerGridBean> list) {
        // The content is replaced, not appended. An empty list leaves an empty grid, and
        // notifyDataSetChanged makes the grid redraw from the new contents.
        beans.clear();
        beans.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doCallPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
        // string is parsed as given, so it has to be a full URI, such as the tel: form.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phone)));
    }

    @Override
    public void showCopySucc() {
        showToast(getString(ResUtil.getStringId(getActivity(), "game_str_copy_success")));
    }

    @Override
    public void jumpQQ(String url) {
        // ACTION_VIEW hands the link to whichever installed app handles its scheme.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil2.show(getActivity(), msg);
    }

    @Override
    public void jumpServiceOnline(String gmurl) {
        // The online-service page opens as a dialog fragment over this page, tagged
        // "service_online".
        CommonFragmentDialog.newInstance(gmurl).show(getFragmentManager(), "service_online");
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The grid has no stable ids, so the position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when there is none to recycle. The icon and name are set on
            // every call because a recycled view still shows the entry it last held.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "game_item_customer_service"), parent, false);
            }
            CustomerGridBean bean = beans.get(position);
            ((ImageView) convertView.findViewById(ResUtil.getId(getActivity(), "item_icon_iv"))).setImageResource(bean.getIcon());
            ((TextView) convertView.findViewById(ResUtil.getId(getActivity(), "item_name_tv"))).setText(bean.getName());
            return convertView;
        }
    }
}
