package com.android.americanassist.afiliado.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.americanassist.afiliado.R;

/**
 * Binding for the configuration description layout. The model is stored, but no expression reads
 * it, so executeBindings only clears the dirty flags.
 */
public class FragmentConfigurationDescriptionBindingImpl extends FragmentConfigurationDescriptionBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is the root and slot 1 is
        // constraintDescription; both have no entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.includeAppBar, 2);
        sViewsWithIds.put(R.id.textViewInformationCustomAppDescription, 3);
        sViewsWithIds.put(R.id.viewDescription, 4);
        sViewsWithIds.put(R.id.textViewDescriptionCustom, 5);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.textCodeConfiguration, 6);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.viewPrimary, 7);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.textColorHexPrimary, 8);
        sViewsWithIds.put(R.id.textColorPrimary, 9);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.viewSecondary, 10);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.textColorHexSecondary, 11);
        sViewsWithIds.put(R.id.textColorSecondary, 12);
        sViewsWithIds.put(R.id.imageViewConfiguration, 13);
        sViewsWithIds.put(R.id.textViewConfirmRestore, 14);
        sViewsWithIds.put(com.addiuva.afiliado.R.id.buttonConfirmRestore, 15);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentConfigurationDescriptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array: the root, constraintDescription and the 14 id
        // views in slots 2 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentConfigurationDescriptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[10]
            );
        // The tags mapBindings used to find these views are cleared once the views have been
        // matched.
        this.constraintDescription.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links root to this binding so that DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings resets the
                // flags to 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the generated id of the "model" variable
        if (1 == variableId) {
            setModel((com.android.americanassist.afiliado.configurationapp.viewmodel.ConfigurationDescriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.android.americanassist.afiliado.configurationapp.viewmodel.ConfigurationDescriptionViewModel Model) {
        // No dirty flag is set and no rebind is requested, since executeBindings never reads the
        // model.
        this.mModel = Model;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set, so the binding counts as pending from construction until the first
     * executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
