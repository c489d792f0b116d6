package sdk.lib.ui.options

/** Glide's request options: placeholder, error and the rest. */
typealias ImageOptions = com.bumptech.glide.request.RequestOptions
