package com.android.americanassist.afiliado.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.configurationapp.viewmodel.ConfigurationDescriptionViewModel;

/**
 * Base binding for fragment_configuration_description. It holds one final field per view with an
 * id plus the bindable model; the concrete wiring lives in the Impl subclass.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentConfigurationDescriptionBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonConfirmRestore;

  @NonNull
  public final ConstraintLayout constraintDescription;

  @NonNull
  public final ImageView imageViewConfiguration;

  @NonNull
  public final View includeAppBar;

  @NonNull
  public final TextView textCodeConfiguration;

  @NonNull
  public final TextView textColorHexPrimary;

  @NonNull
  public final TextView textColorHexSecondary;

  @NonNull
  public final TextView textColorPrimary;

  @NonNull
  public final TextView textColorSecondary;

  @NonNull
  public final TextView textViewConfirmRestore;

  @NonNull
  public final TextView textViewDescriptionCustom;

  @NonNull
  public final TextView textViewInformationCustomAppDescription;

  @NonNull
  public final View viewDescription;

  @NonNull
  public final View viewPrimary;

  @NonNull
  public final View viewSecondary;

  /**
   * Set only through setModel; getModel returns this field as is, or null if it has not been set.
   */
  @Bindable
  protected ConfigurationDescriptionViewModel mModel;

  /**
   * Views arrive in the same order as the fields. _localFieldCount is the number of observables
   * the binding watches, and the Impl passes 0.
   */
  protected FragmentConfigurationDescriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonConfirmRestore, ConstraintLayout constraintDescription,
      ImageView imageViewConfiguration, View includeAppBar, TextView textCodeConfiguration,
      TextView textColorHexPrimary, TextView textColorHexSecondary, TextView textColorPrimary,
      TextView textColorSecondary, TextView textViewConfirmRestore,
      TextView textViewDescriptionCustom, TextView textViewInformationCustomAppDescription,
      View viewDescription, View viewPrimary, View viewSecondary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonConfirmRestore = buttonConfirmRestore;
    this.constraintDescription = constraintDescription;
    this.imageViewConfiguration = imageViewConfiguration;
    this.includeAppBar = includeAppBar;
    this.textCodeConfiguration = textCodeConfiguration;
    this.textColorHexPrimary = textColorHexPrimary;
    this.textColorHexSecondary = textColorHexSecondary;
    this.textColorPrimary = textColorPrimary;
    this.textColorSecondary = textColorSecondary;
    this.textViewConfirmRestore = textViewConfirmRestore;
    this.textViewDescriptionCustom = textViewDescriptionCustom;
    this.textViewInformationCustomAppDescription = textViewInformationCustomAppDescription;
    this.viewDescription = viewDescription;
    this.viewPrimary = viewPrimary;
    this.viewSecondary = viewSecondary;
  }

  /**
   * The layout's "model" variable also arrives here through setVariable in the Impl.
   */
  public abstract void setModel(@Nullable ConfigurationDescriptionViewModel model);

  @Nullable
  public ConfigurationDescriptionViewModel getModel() {
    return mModel;
  }

  /**
   * root supplies layout params; attachToRoot decides whether the inflated view is also added to
   * root.
   */
  @NonNull
  public static FragmentConfigurationDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which stays null unless
    // DataBindingUtil.setDefaultComponent has been called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigurationDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigurationDescriptionBinding>inflateInternal(inflater, R.layout.fragment_configuration_description, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfigurationDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigurationDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<FragmentConfigurationDescriptionBinding>inflateInternal(inflater, R.layout.fragment_configuration_description, null, false, component);
  }

  /**
   * The view must already be inflated from fragment_configuration_description, because the ids are
   * looked up against that layout.
   */
  public static FragmentConfigurationDescriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigurationDescriptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentConfigurationDescriptionBinding)bind(component, view, R.layout.fragment_configuration_description);
  }
}
