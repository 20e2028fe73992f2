/*
 * Drives the plan grid in DrawerActivity under Robolectric, from the logged-in account's plans
 * down to one family's services, and checks what each row shows. Each level is reached by clicking
 * the first row of the previous RecyclerView. Rows are read only after the adapter reports the
 * expected count and Affiliate.laidOut has been applied, because getChildAt only returns child
 * views that are attached. The second test posts a null plan list through the fragment's view
 * model and expects the adapter to fall to zero rows.
 */
package com.android.americanassist.afiliado.assistance.plansgrid;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.assistance.family.ItemFamilyFragment;
import com.android.americanassist.afiliado.assistance.servicesgrid.view.ItemServiceFragment;
import com.android.americanassist.afiliado.general.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StandInRunner.class)
public class PlanGridFragmentTest {

    /** The account's plans, a plan's families, a family's services with the events left. */
    @Test
    public void plansLeadToFamiliesAndTheirServices() throws Exception {
        Affiliate.loggedIn();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();

        // The fragment shown right after setup is the plan grid, and its root view is itself the
        // RecyclerView; the later levels instead look up R.id.list inside their fragment's view.
        RecyclerView plans = (RecyclerView) Affiliate.shown(activity).getView();
        // The count comes first: there are no rows to lay out until the items exist, so calling
        // getChildAt before the count reaches two would find nothing.
        StandIn.until(() -> plans.getAdapter().getItemCount() == 2);
        Affiliate.laidOut(plans);
        assertEquals("Auto Total", text(plans.getChildAt(0), R.id.textViewNamePlan));
        assertEquals("Hogar Total", text(plans.getChildAt(1), R.id.textViewNamePlan));

        // Clicking the first plan replaces the shown fragment, and the instanceof check in the
        // next condition is what shows that the navigation happened.
        plans.getChildAt(0).performClick();
        StandIn.until(() -> Affiliate.shown(activity) instanceof ItemFamilyFragment);
        RecyclerView families = Affiliate.shown(activity).getView().findViewById(R.id.list);
        StandIn.until(() -> families.getAdapter().getItemCount() == 4);
        Affiliate.laidOut(families);
        assertEquals("Vehicular", text(families.getChildAt(0), R.id.textViewNameFamily));
        assertEquals("Teléfonos de emergencia", text(families.getChildAt(2), R.id.textViewNameFamily));

        families.getChildAt(0).performClick();
        StandIn.until(() -> Affiliate.shown(activity) instanceof ItemServiceFragment);
        RecyclerView services = Affiliate.shown(activity).getView().findViewById(R.id.list);
        StandIn.until(() -> services.getAdapter().getItemCount() == 2);
        Affiliate.laidOut(services);
        assertEquals("Grúa", text(services.getChildAt(0), R.id.textViewNameService));
        // The events column shows the remaining count as a number while events are left, and "No
        // disponible" for a service with none, as row 1 shows.
        assertEquals("3", text(services.getChildAt(0), R.id.textViewEvent));
        assertEquals("Paso de corriente", text(services.getChildAt(1), R.id.textViewNameService));
        assertEquals("No disponible", text(services.getChildAt(1), R.id.textViewEvent));
    }

    /** A plans reply without a plan list (the view model posts null) leaves an empty grid. */
    @Test
    public void aReplyWithoutPlansLeavesAnEmptyGrid() throws Exception {
        Affiliate.loggedIn();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        PlanGridFragment grid = (PlanGridFragment) Affiliate.shown(activity);
        RecyclerView plans = (RecyclerView) grid.getView();
        StandIn.until(() -> plans.getAdapter().getItemCount() == 2);
        // Null is posted only after the two rows have arrived, so the check proves that the
        // observer empties the grid rather than keeping the old rows.
        grid.getViewModel().getShowPlans().postValue(null);
        StandIn.until(() -> plans.getAdapter().getItemCount() == 0);
    }

    /**
     * Reads the TextView with that id inside one row; if the id is missing, findViewById returns
     * null, and if the view is not a TextView, the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
