/*
 * Shows a grid of nine sport rows and a back button. Tapping a row posts a code for that sport to
 * the static updateHandler of SportAddDataFragment and then closes the screen, so the choice
 * travels back through that handler rather than through an activity result. onCreate inflates the
 * layout, then calls initState, initViews and loadData in that order, and only initViews has a
 * body. The back button closes the screen without sending anything.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

import net.tortavia.app.fragment.SportAddDataFragment;

/**
 * The activity is the single click listener for every row, so onClick tells the rows apart by view
 * id.
 */
public class SelectSportActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout walkLayout;
    private LinearLayout runLayout;
    private LinearLayout bikeLayout;
    private LinearLayout stairsLayout;
    private LinearLayout swimmingLayout;
    private LinearLayout mountainLayout;
    private LinearLayout pingpongLayout;
    private LinearLayout badmintonLayout;
    private LinearLayout basketballLayout;

    private ImageButton backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.selectsport);

        // initViews must run after setContentView, because findViewById only searches the inflated
        // layout.
        initState();
        initViews();
        loadData();
    }

    private void loadData() {
        
    }

    private void initViews() {
        walkLayout = (LinearLayout)findViewById(R.id.ll_selectsport_walk);
        runLayout = (LinearLayout)findViewById(R.id.ll_selectsport_run);
        bikeLayout = (LinearLayout)findViewById(R.id.ll_selectsport_bike);
        stairsLayout = (LinearLayout)findViewById(R.id.ll_selectsport_stairs);
        swimmingLayout = (LinearLayout)findViewById(R.id.ll_selectsport_swimming);
        mountainLayout = (LinearLayout)findViewById(R.id.ll_selectsport_mountain);
        pingpongLayout = (LinearLayout)findViewById(R.id.ll_selectsport_pingpong);
        badmintonLayout = (LinearLayout)findViewById(R.id.ll_selectsport_badminton);
        basketballLayout = (LinearLayout)findViewById(R.id.ll_selectsport_basketball);

        backButton = (ImageButton)findViewById(R.id.ib_selectsport_back);

        // Registering the same listener on all ten views routes every tap to onClick below.
        walkLayout.setOnClickListener(this);
        runLayout.setOnClickListener(this);
        bikeLayout.setOnClickListener(this);
        stairsLayout.setOnClickListener(this);
        swimmingLayout.setOnClickListener(this);
        mountainLayout.setOnClickListener(this);
        pingpongLayout.setOnClickListener(this);
        badmintonLayout.setOnClickListener(this);
        basketballLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    private void initState() {
        
    }

    @Override
    public void onClick(View v) {
        // Each sport row maps to one code from 1001 to 1009, in the order walk, run, bike, stairs,
        // swimming, mountain, ping-pong, badminton, basketball. The receiving handler must switch
        // on the same numbers, so changing or reordering them here changes what the fragment
        // selects. Ids not listed fall through with no effect.
        switch (v.getId()){
            case R.id.ib_selectsport_back:
                finish();
                break;
            case R.id.ll_selectsport_walk:
                // updateHandler must already be set when a row is tapped, since it is used
                // directly. The message is queued on the handler's looper, so the fragment handles
                // it after this screen has begun to finish.
                SportAddDataFragment.updateHandler.sendEmptyMessage(1001);
                finish();
                break;
            case R.id.ll_selectsport_run:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1002);
                finish();
                break;
            case R.id.ll_selectsport_bike:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1003);
                finish();
                break;
            case R.id.ll_selectsport_stairs:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1004);
                finish();
                break;
            case R.id.ll_selectsport_swimming:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1005);
                finish();
                break;
            case R.id.ll_selectsport_mountain:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1006);
                finish();
                break;
            case R.id.ll_selectsport_pingpong:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1007);
                finish();
                break;
            case R.id.ll_selectsport_badminton:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1008);
                finish();
                break;
            case R.id.ll_selectsport_basketball:
                SportAddDataFragment.updateHandler.sendEmptyMessage(1009);
                finish();
                break;
        }
    }
}
