/*
 * Shows payment options in a RecyclerView, one row per PayListBean. Each row's pay_way code
 * chooses its icon and whether promotion texts appear. A row with folding set to 1 first shows
 * only a "more" button, and tapping it reveals the option group. Taps on the icon report the row
 * position and pay_way to clickListener; with no listener set, they do nothing.
 */
package pay.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayListBean

/**
 * desc   :游戏支付卡片列表
 */
class PayListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: ArrayList<PayListBean>? = null
    var clickListener: OnPayClickListener? = null

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return if (items == null)
            0
        else
            items!!.size
    }

    /**
     * 给viewItem赋值
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This guard keeps the index lookup below from running on a missing or empty list.
        if (items == null || items!!.isEmpty()) {
            return
        }
        val item = items!![position]
        if (holder is PayViewHolder) {
            bindCommonViews(holder, item)

            // Three codes map to each of the first two branches, so they share one icon. Only the
            // first branch shows promotion texts, and code 12 has its own icon.
            when (item.pay_way) {
                1, 5, 22 -> { // 支付宝
                    holder.icon.setImageResource(
                        ProxyUtils.getDrawable(context, "xqhy_icon_ali")
                    )
                    updatePromotionVisibility(holder, true)

                    // Promotion visibility was just set to visible; each text is then hidden on
                    // its own when empty.
                    if (item.promotion_title.isEmpty()) {
                        holder.title.visibility = View.GONE
                    } else {
                        holder.title.visibility = View.VISIBLE
                        holder.title.text = item.promotion_title
                    }

                    if (item.promotion_channel.isEmpty()) {
                        holder.channel.visibility = View.GONE
                    } else {
                        holder.channel.visibility = View.VISIBLE
                        holder.channel.text = item.promotion_channel
                    }
                }

                2, 6, 24 -> { // 微信
                    holder.icon.setImageResource(
                        ProxyUtils.getDrawable(context, "xqhy_icon_wxchat")
                    )
                    updatePromotionVisibility(holder, false)
                }

                12 -> {
                    holder.icon.setImageResource(
                        ProxyUtils.getDrawable(context, "hb_logo")
                    )
                    updatePromotionVisibility(holder, false)
                }

                else -> {
                    // Unknown codes clear the icon, so a recycled row does not keep a previous
                    // row's image.
                    holder.icon.setImageDrawable(null)
                    updatePromotionVisibility(holder, false)
                }
            }

            bindClickListener(holder, item, position, clickListener)
        }
    }

    /**
     * 返回支付列表条目布局
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The layout is looked up by name at runtime through ProxyUtils rather than by a generated
        // resource id.
        val view = LayoutInflater.from(context)
            .inflate(
                ProxyUtils.getLayout(context, "game_sdk_pay_list_item"),
                parent, false
            )
        return PayViewHolder(view)
    }

    fun bindCommonViews(holder: PayViewHolder, item: PayListBean) {
        val isFolded = item.folding == 1
        // INVISIBLE keeps the group's space in the layout while folded, where GONE would remove
        // it.
        holder.group.visibility = if (isFolded) View.INVISIBLE else View.VISIBLE
        holder.moreButton.visibility = if (isFolded) View.VISIBLE else View.GONE
        holder.name.text = item.main_title

        // Expanding changes only the views, not the item's folding flag, so rebinding the row
        // folds it again.
        holder.moreButton.setOnClickListener {
            holder.group.visibility = View.VISIBLE
            holder.moreButton.visibility = View.GONE
        }
    }

    fun bindClickListener(
        holder: PayViewHolder,
        item: PayListBean,
        position: Int,
        clickListener: OnPayClickListener?
    ) {
        // Only the icon is clickable. The position and pay_way passed on are the ones captured at
        // bind time.
        holder.icon.setOnClickListener {
            clickListener?.onClick(position, item.pay_way)
        }
    }

    /**
     * The title and the channel text are always shown or hidden together here.
     */
    fun updatePromotionVisibility(holder: PayViewHolder, shouldShow: Boolean) {
        holder.channel.visibility = if (shouldShow) View.VISIBLE else View.GONE
        holder.title.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * This is an inner class so it can use the adapter's context to resolve view ids by name.
     */
    inner class PayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "img_pay_icon"
            )
        )
        var name: TextView = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "tv_pay_name"
            )
        )
        var title: TextView = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "tv_pay_title"
            )
        )
        var channel: TextView = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "tv_pay_channel"
            )
        )

        var moreButton: TextView = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "tv_pay_more"
            )
        )

        var group: Group = itemView.findViewById(
            ProxyUtils.getControl(
                context,
                "game_group"
            )
        )

    }


    /**
     * Receives the bound row position and its pay_way code.
     */
    interface OnPayClickListener {
        fun onClick(position:Int, payWay:Int)
    }

}
