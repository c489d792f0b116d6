/*
 * Shows saved password-login accounts as RecyclerView rows, each with the account text and a clear
 * button. Binding marks the row that matches selectedAccount as selected and wires two click
 * handlers. The clear button deletes the account from PasswordLoginSql and, on success, from the
 * list. A tap on the text hands that row's account and password to the listener. The list given to
 * the constructor is the one changed on delete.
 */
package com.galravex.login.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravex.lib.db.login.PasswordLoginBean;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.lib.util.ProxyUtils;

import java.util.List;

/**
 * Description: 密码登录适配器
 */
public class PasswordAccountAdapter extends RecyclerView.Adapter {
    /**
     * This is the same list object the caller passed in, so removals made here are visible to the
     * caller.
     */
    public final List<PasswordLoginBean> accounts;
    /**
     * It is compared with each row's account at bind time; while it is null or empty, the rows'
     * selected state is not touched.
     */
    public String selectedAccount;
    /**
     * When this is null, deletions still happen but are not reported, and taps do nothing.
     */
    public OnAccountActionListener listener;

    public PasswordAccountAdapter(List<PasswordLoginBean> beans, Context context) {
        accounts = beans;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AccountViewHolder.
        onBindViewHolder((AccountViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout id is looked up by name through ProxyUtils, and the row is inflated against
        // the parent for its layout params without being attached.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                ProxyUtils.getLayout(parent.getContext(), "item_psw_login_account"),
                parent, false);
        return new AccountViewHolder(inflate);
    }

    /**
     * The delete handler captures the account string when the row is bound, while positions are
     * read when the click happens.
     */
    public void onBindViewHolder(final AccountViewHolder holder, int position) {
        String account = accounts.get(position).getAccount();
        holder.accountText.setText(account);
        if (!TextUtils.isEmpty(selectedAccount)) {
            holder.accountText.setSelected(selectedAccount.equals(account));
        }
        // 清理按钮点击事件
        holder.clearButton.setOnClickListener(v -> deleteAccount(account, holder, v));
        // 账号点击事件
        holder.accountText.setOnClickListener(v -> onAccountClick(holder, v));
    }

    private void deleteAccount(String account, AccountViewHolder holder, View v) {
        // The position is read when the click happens, not when the row was bound, because earlier
        // deletions shift the positions. Until the list is laid out again after a change the row has
        // no position, and the tap is not taken.
        final int accountPosition = holder.getAdapterPosition();
        if (accountPosition == RecyclerView.NO_POSITION) return;
        // The in-memory list and the listener change only when the database delete reports
        // success.
        boolean result = PasswordLoginSql.INSTANCE.delete(account);
        PasswordLoginSql.INSTANCE.query();
        if (result) {
            accounts.remove(accountPosition);
            // Every row is bound again, so each clear button captures the account now at its
            // position.
            notifyDataSetChanged();
            if (null != listener) {
                // The listener gets the count left after the removal; for example, 3 accounts with
                // one deleted gives 2.
                listener.onDeleteAccount(accounts.size());
            }
        }
    }


    private void onAccountClick(AccountViewHolder holder, View v) {
        // Taps on rows without a current adapter position are ignored, and the account and
        // password are read from the row's position at tap time.
        if (null != listener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(accounts.get(holder.getAdapterPosition()).getAccount(),
                    accounts.get(holder.getAdapterPosition()).getPassword());
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public TextView accountText;
        public ImageView clearButton;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            accountText = itemView.findViewById(ProxyUtils.getControl(itemView.getContext(), "tv_psw_login_account"));
            clearButton = itemView.findViewById(ProxyUtils.getControl(itemView.getContext(), "iv_psw_login_clear"));
        }
    }

    /**
     * 账号列表条目点击事件接口回调
     */
    public interface OnAccountActionListener {
        void onDeleteAccount(int size);

        void onItemClick(String account, String password);
    }
}
