/*
 * Shows a grid of the user's packs so that a sticker can be saved into one of them. newInstance
 * stores the sticker bytes in the companion before the fragment is built. onViewCreated wires a
 * view model whose userPacks feed the adapter, and it defers the grid span until layout. Choosing
 * a pack, or choosing to create one, replaces the main container with UserPackFragment and passes
 * the stored sticker along.
 */
package app.profile.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.FragmentTransactions.transactionAnimatedFromLeft
import app.profile.viewmodel.UserApiViewModel
import app.resources.ids.ResourceIds
import app.sticker.userpack.UserPackApiModel
import app.ui.adapter.PackAdapter
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import kotlinx.coroutines.cancel

class SaveToPackFragment : Fragment(), PackAdapter.PackListener {
    private lateinit var vm : UserApiViewModel

    internal lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private lateinit var packsAdapter : PackAdapter

    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance, and the latest
         * newInstance call wins.
         */
        private var sticker : ByteArray? = null
        fun newInstance(sticker : ByteArray?) : SaveToPackFragment {
            this.sticker = sticker
            return SaveToPackFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_save_to_pack, container, false)
    }

    /**
     * Null emissions are skipped, so the adapter keeps its previous list.
     */
    private val observerUserPacks = Observer<List<UserPackApiModel>?> {
        if(it != null) {
            packsAdapter.setUserPacks(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // vm is lateinit and is set only in onViewCreated. If the view was never created,
        // removeObserver throws, and the catch block just logs the exception.
        try {
            lifecycleScope.cancel()
            vm.userPacks.removeObserver(observerUserPacks)
        } catch (e : Exception) {
            Log.d(SaveToPackFragment::class.java.simpleName,e.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MainActivity).showDonation()

        packsAdapter = PackAdapter(arrayListOf(), this)

        // Builds the view model straight from the default factory, and the instance is kept only
        // in vm.
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)

        // Bound to viewLifecycleOwner, so the observation ends when the view is destroyed.
        vm.userPacks.observe(viewLifecycleOwner,observerUserPacks)

        this.requireView().findViewById<AppCompatImageView>(ResourceIds.save_to_pack_back_btn).setOnClickListener {
            this.requireActivity().supportFragmentManager.popBackStack()
        }

        val gridView = this.requireView().findViewById<RecyclerView>(ResourceIds.save_to_pack_grid)
        gridView.adapter = packsAdapter

        // PackLayoutListener unregisters itself once the span is set.
        packLayoutListener = PackLayoutListener(gridView, this)

        // Added after the adapter is attached, so the span is applied once the grid has real
        // dimensions.
        gridView.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)
    }

    /**
     * Passes null in place of a pack, along with the shared sticker bytes.
     */
    override fun onCreatePack() {
        transactionAnimatedFromLeft(requireActivity().supportFragmentManager).replace(
            R.id.main_fragment_container,
            UserPackFragment.newInstance(null, sticker)
        ).commit()
    }

    /**
     * Same transaction as onCreatePack, but it hands over the chosen pack.
     */
    override fun onPackSelected(userPack: UserPackApiModel) {
        transactionAnimatedFromLeft(requireActivity().supportFragmentManager).replace(
            R.id.main_fragment_container,
            UserPackFragment.newInstance(userPack, sticker)
        ).commit()
    }
}
