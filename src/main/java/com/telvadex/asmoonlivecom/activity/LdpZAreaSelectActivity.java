/*
 * Walks the user through province, city and district choices, one AreaFragment per level stacked
 * in the content container. Each level's selection reaches onFragmentInteraction, which records
 * the name in addressParts and either opens the next level or, at level 3, returns the map as the
 * "addressInfo" extra and finishes. The fragment back stack lets the user step back a level.
 * Fragments are found again by tag, and the map is saved in the instance state, so progress
 * survives recreation.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Area;
import com.telvadex.asmoonlivecom.fragment.AreaFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LdpZAreaSelectActivity extends AppCompatActivity implements AreaFragment.OnFragmentInteractionListener {


    private Fragment provinceFragment;
    private Fragment cityFragment;

    /**
     * Raw map keyed by provName, cityName and districtName. Stepping back does not remove entries;
     * choosing again at a level overwrites its key.
     */
    private Map addressParts = new HashMap();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_area_select);


        // On a fresh start the province list is added with tag "level1". After recreation the
        // fragment manager has already restored the fragments, so only the field references are
        // looked up again.
        if (savedInstanceState == null) {
            provinceFragment = AreaFragment.newInstance("",1);
            getSupportFragmentManager().beginTransaction().replace(R.id.content,provinceFragment,"level1").commit();
        } else {
            provinceFragment = getSupportFragmentManager().findFragmentByTag("level1");
            cityFragment = getSupportFragmentManager().findFragmentByTag("level2");
            Serializable saved = savedInstanceState.getSerializable("addressParts");
            if (saved instanceof Map) {
                addressParts = (Map) saved;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("addressParts", (Serializable) addressParts);
    }

    @Override
    public void onFragmentInteraction(Area area) {

        if(area == null){
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (area.getLevel()){
            case 1:{
                addressParts.put("provName", area.getAreaName());
                // The province list is hidden, not removed, and the transaction is added to the
                // back stack, so popping it shows the province list again with its state intact.
                transaction.hide(provinceFragment);
                cityFragment = AreaFragment.newInstance(area.getAreaName(),2);
                transaction.add(R.id.content, cityFragment, "level2").addToBackStack(null).commit();
                break;
            }
            case 2:{
                addressParts.put("cityName", area.getAreaName());
                // cityFragment holds the level-2 fragment created in case 1.
                transaction.hide(cityFragment);
                Fragment fragment = AreaFragment.newInstance(area.getAreaName(),3);
                // This level-3 fragment has no tag and no field, because the selection made in it
                // finishes the activity.
                transaction.add(R.id.content, fragment).addToBackStack(null).commit();
                break;
            }
            case 3:{
                addressParts.put("districtName",area.getAreaName());
                Intent intent = new Intent();
                intent.putExtra("addressInfo", (Serializable) addressParts);
                setResult(RESULT_OK,intent);
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button mirrors back navigation: it pops one level while any fragment
        // transaction is stacked, and closes the screen from the province level.
        if(id == android.R.id.home){
            FragmentManager fragmentManager = getSupportFragmentManager();
            int stackCount = fragmentManager.getBackStackEntryCount();
            if(stackCount>0){
                fragmentManager.popBackStack();
            }else{
                finish();
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
