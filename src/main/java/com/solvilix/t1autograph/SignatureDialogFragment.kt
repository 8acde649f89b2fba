/*
 * Hosts a signature dialog that shows text read from its arguments and hands its canvas and
 * buttons to a listener. The listener comes from the host context in onAttach or from setListener.
 * onCreateView passes the canvas out through onCanvasReady, starts Done disabled and forwards Done
 * and Clear clicks. onDestroyView reports teardown before the superclass removes the view.
 */
package com.solvilix.t1autograph

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment

class SignatureDialogFragment : AppCompatDialogFragment() {

    private var listener: SignatureDialogListener? = null

    public fun getListener(): SignatureDialogListener? {
        return listener
    }

    public fun setListener(listener: SignatureDialogListener?) {
        this.listener = listener
    }

    interface SignatureDialogListener {
        fun onDoneClicked()
        fun onCanvasReady(canvasView: T1CanvasView)
        fun onClearClicked()
        fun onViewDestroyed()
    }

    var displayText: String = ""
    var doneButton: Button? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already set through setListener is replaced only when the host context
        // implements the interface; otherwise it is kept.
        if (context is SignatureDialogListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getString may return null here; the default text is then kept.
            displayText = it.getString(displayStringKey) ?: displayText
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no listener, nothing would receive the canvas or the clicks, so the back stack is
        // popped, though the view below is still inflated and returned.
        if (listener == null) {
            activity?.supportFragmentManager?.popBackStack()
        }
        val view = inflater.inflate(R.layout.t1autograph_fragment_signature, container, false)
        val textView: TextView = view.findViewById(R.id.modal_display_text_view)
        val canvasView: T1CanvasView = view.findViewById(R.id.modal_canvas_view)
        doneButton = view.findViewById(R.id.modal_done_button)
        val clearButton: Button = view.findViewById(R.id.modal_clear_button)
        textView.text = displayText
        // Done starts disabled, and the public doneButton getter is the only handle shown through
        // which it can be reached again.
        doneButton?.isEnabled = (false)
        // The canvas is handed out before either click handler is attached.
        listener?.onCanvasReady(canvasView)
        doneButton?.setOnClickListener {
            listener?.onDoneClicked()
        }
        clearButton.setOnClickListener {
            listener?.onClearClicked()
        }
        return view
    }

    override fun onDestroyView() {
        // The listener is told before super.onDestroyView runs, while the view still exists.
        listener?.onViewDestroyed()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        private val displayStringKey = "displayString"
        private const val ARG_PARAM2 = "param2"

        /**
         * The text is stored under displayStringKey and is read back into displayText in onCreate.
         */
        fun newInstance(displayString: String) =
            SignatureDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(displayStringKey, displayString)
                }
            }
    }

}
