/*
 * Base for a slide-out menu list whose actions a subclass supplies through the abstract methods.
 * onViewCreated binds the member row and an adapter with four fixed rows. The row position chooses
 * both the icon and label in getView and the action in onItemClick. Every tap calls closeMenu
 * before the action runs. The member label shows the logout text when isLoggedIn is true and the
 * login text otherwise, and it is refreshed in onResume and after each tap on the member row.
 */
package com.meldaro.mobile.zanlife.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.mobile.zanlife.R;

public abstract class SlideMenuFragment extends ListFragment {

  /**
   * Set in onViewCreated and null before then, which is why onResume checks it.
   */
  TextView memberNameView;

  public abstract void closeMenu();

  public abstract boolean isLoggedIn();

  public abstract void onMemberClick();

  public abstract void clearSuggestions();

  public abstract void setCity();

  public abstract void openMapMode();

  public abstract void share();

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent, so the root's layout parameters in the XML are not applied by this
    // call.
    return inflater.inflate(R.layout.main_slide_menu, null);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (memberNameView != null) {
      if (isLoggedIn()) {
        memberNameView.setText(R.string.member_logout);
      } else {
        memberNameView.setText(R.string.member_login);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);

    // getView() is not null here because onCreateView has already returned the inflated layout.
    memberNameView = (TextView)getView().findViewById(R.id.memberName);

    getView().findViewById(R.id.memberClcikView).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        closeMenu();
        // The label is read again after onMemberClick returns, so it shows whatever login state
        // that call left behind.
        onMemberClick();
        if (isLoggedIn()) {
          memberNameView.setText(R.string.member_logout);
        } else {
          memberNameView.setText(R.string.member_login);
        }
      }
    });

    final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ListView menuList = getListView();
    menuList.setAdapter(new BaseAdapter() {

      @Override
      public int getCount() {
        // The count must stay in step with cases 0 to 3 in both getView and onItemClick. A larger
        // count would reach the default case, which leaves a recycled row's old icon and text in
        // place.
        return 4;
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View v, ViewGroup parent) {
        // Rows are recycled. Each of the four cases sets both the icon and the text, so no old
        // content is left in a reused row.
        if (v == null) {
          v = inflater.inflate(R.layout.item_main_menu, null);
        }
        ImageView icon = (ImageView)v.findViewById(R.id.menuIcon);
        TextView text = (TextView)v.findViewById(R.id.menuName);
        switch (position) {
          case 0:
            icon.setImageResource(R.drawable.ic_map_view);
            text.setText(R.string.map_mode);
            break;

          case 1:
            icon.setImageResource(R.drawable.ic_set_city);
            text.setText(R.string.set_city);
            break;

          case 2:
            icon.setImageResource(R.drawable.ic_share);
            text.setText(R.string.share);
            break;

          case 3:
            icon.setImageResource(R.drawable.ic_trash_bin);
            text.setText(R.string.clear_store_suggestions);
            break;

          default:
            break;
        }
        return v;
      }
    });

    menuList.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu is closed before the action runs, for every position including ones no case
        // matches.
        closeMenu();
        switch (position) {
          case 0:
            openMapMode();
            break;

          case 1:
            setCity();
            break;

          case 2:
            share();
            break;

          case 3:
            clearSuggestions();
            break;

          default:
            break;
        }
      }
    });
  }

}
