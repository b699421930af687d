package jp.co.seldevex.eps.ebook_app.android;

import androidx.databinding.BindingBuildInfo;

/**
 * Marker class that carries the data binding build info.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {}
