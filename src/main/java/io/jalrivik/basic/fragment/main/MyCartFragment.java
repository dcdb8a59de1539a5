/*
 * Loads the stored cart into a list shared with CartListAdapter and renders the cart view. It
 * renders directly, or, for a signed-in consumer of a stamp-card business, after CartHelper merges
 * the redeemable items and calls onCartItemUpdated back. The checkout button hands the cache
 * helper, the adapter and the root view to BusinessInfoPreCheckoutAsyncTask. The Realm behind the
 * cache helper is opened in onCreateView and closed in onDestroyView, so the helper is only usable
 * while the view exists.
 */
package io.jalrivik.basic.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.jalrivik.basic.R;
import io.jalrivik.basic.adapter.CartListAdapter;
import io.jalrivik.basic.async.task.BusinessInfoPreCheckoutAsyncTask;
import io.jalrivik.basic.util.ContextHelper;
import io.jalrivik.basic.util.cache.BusinessCacheHelper;
import io.jalrivik.basic.util.cache.RealmDbConfiguration;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.listener.CartFragmentListener;
import io.realm.Realm;

import java.util.ArrayList;

/**
 * The cart page: the cart's lines with their count and total, or the empty view, and the checkout
 * button, which refreshes the business details and checks the cart before checkout opens. For a
 * signed-in consumer of a business with stamp cards, the reserved reward items are merged into
 * the cart first.
 */
public class MyCartFragment extends Fragment implements CartFragmentListener.OnCartItemChangeListener {

    private Realm realm;
    private View rootView;
    /**
     * Shared with the list adapter, which edits it in place.
     */
    private ArrayList<CartItem> cartItems;
    private CartListAdapter cartListAdapter;

    public MyCartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_cart, container, false);
        // Closed in onDestroyView; the cache helper used by the checkout task reads through it.
        realm = RealmDbConfiguration.getRealm(getActivity());
        final BusinessCacheHelper businessCacheHelper = new BusinessCacheHelper(realm);

        cartItems = CartHelper.getItems(getActivity());
        // The adapter gets the root view as well as the list, so it can edit the cart and the
        // view.
        cartListAdapter = new CartListAdapter(getActivity(), cartItems, rootView);
        ((ListView) rootView.findViewById(R.id.cartItemList)).setAdapter(cartListAdapter);

        rootView.findViewById(R.id.checkoutBtnArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap starts a new task with the current adapter and view.
                new BusinessInfoPreCheckoutAsyncTask(getActivity(), businessCacheHelper, cartListAdapter, rootView).execute("");
            }
        });

        // An empty user token means no one is signed in, so the reward merge is skipped; otherwise
        // the cart is drawn later, through onCartItemUpdated.
        if (!ContextHelper.getUserToken(getActivity()).isEmpty() && BusinessHelper.isStampCartEnabledBusiness(getActivity())) {
            CartHelper.updateCartViewWithRedeemableItem(getActivity(), rootView, cartItems, this);
        } else {
            CartHelper.renderCartView(getActivity(), rootView, cartItems);
        }
        return rootView;
    }

    /**
     * The cart with the reward items merged in. CartHelper may hand back the adapter's own list,
     * so it is copied before the adapter's list is refilled.
     */
    @Override
    public void onCartItemUpdated(ArrayList<CartItem> updatedItems) {
        // Copied first because updatedItems may be this same list, which the clear on the next
        // line would otherwise empty as well.
        ArrayList<CartItem> items = new ArrayList<>(updatedItems);
        cartItems.clear();
        cartItems.addAll(items);
        CartHelper.renderCartView(getActivity(), rootView, cartItems);
        // The adapter holds cartItems itself, so notifying it is enough to show the merged lines.
        cartListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after checkout or another screen.
        getActivity().setTitle(R.string.title_pre_order);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
