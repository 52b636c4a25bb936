// Replacement for the adapter library's BaseViewHolder, which no registry serves:
// a plain RecyclerView.ViewHolder over the item's view.
package lib.adapter.base.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
