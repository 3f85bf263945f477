/*
 * Shows one image full screen, with the shared-element enter transition held back until the image
 * has loaded or failed. The image path and transition name come from intent extras. The preview
 * view is tagged with that transition name so it can pair with the view the caller animated from.
 * ZImageLoader does the loading, and both of its result callbacks resume the postponed transition.
 * The close icon leaves through the default back behaviour.
 */
package com.zomato.chatsdk.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.zimageloader.ZImageLoader

class ExpandedImageActivity: BaseChatActivity() {
    var closeIcon: ZIconFontTextView? = null
    var imageView: ZRoundedImageView? = null
    var imagePath: String? = null
    var transitionName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Postponing keeps the enter transition from running against an empty view, so every load
        // outcome below must call startPostponedEnterTransition or the transition never starts.
        supportPostponeEnterTransition()
        enableEdgeToEdge()
        ZChatSDKLogger.trackJumboLogs(eventName = "IMAGE_PREVIEW_DIALOG")
        imagePath = intent?.extras?.getString("image_path")
        transitionName = intent?.extras?.getString("transition_name")
        setContentView(R.layout.fragment_expanded_image)
        closeIcon = findViewById(R.id.close_icon)
        imageView = findViewById(R.id.image_preview)
        val parentLayout = findViewById<ConstraintLayout>(R.id.content_container)
        // The one container serves as parent, header and fragment container, because this screen
        // has no separate toolbar or fragment area.
        handleInsets(parentView = parentLayout, header = parentLayout, fragmentContainer = parentLayout)
        closeIcon?.setOnClickListener { super.onBackPressed() }
        imageView?.let { ViewCompat.setTransitionName(it, transitionName)
        }
        ZImageLoader.displayImage(
            imageView,
            null,
            imagePath,
            5,
            object : ZImageLoader.ZImageLoadingListener {
                override fun onLoadingStarted(view: View?) {}

                // A failed load also resumes the transition, so a broken path still lets the
                // screen appear.
                override fun onLoadingFailed(view: View?, exception: Exception?, throwables: List<Throwable>?) {
                    startPostponedEnterTransition()
                }

                override fun onLoadingComplete(view: View?, bitmap: Bitmap?) {
                    startPostponedEnterTransition()
                }
            },
            null
        )
    }
}
