/*
 * Lists the names of all stored users and opens AddUserActivity either blank, from the Add button,
 * or with a tapped user passed in its extras. setupUI does the work once in onCreate: it fills an
 * adapter from DataManager's user list and adds a centred text view that the ListView shows
 * instead of rows when there are no users.
 */
package pr.paytech.paypocket.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pr.paytech.paypocket.android.clases.Entities.User;
import pr.paytech.paypocket.android.clases.dataComm.DataManager;
import pr.paytech.paypocket.android.clases.utils.ApplicationData;
import pr.paytech.paypocket.android.clases.utils.OALayoutHelper;

public class UserListActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setupUI looks up views inside this layout, so it must run after setContentView.
        this.setContentView(R.layout.user_maintenance_activity);

        setupUI();
    }

    private void setupUI() {
        TextView lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));

        Button lAddBtn = (Button) findViewById(R.id.btnAdd);
        lAddBtn.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lAddBtn.setOnClickListener(new View.OnClickListener(){
            @Override
                public void onClick(View v)
                {
                    // Opens the user screen without extras, unlike a row tap, which passes the
                    // selected user.
                    startActivity(new Intent(UserListActivity.this, AddUserActivity.class));
                }
        });
        // Names are added in the same order as lUsers, so a clicked row position indexes straight
        // into lUsers; with users A and B, a tap on row 1 sends B.
        List users = new ArrayList();
        // Final so the click listener below can read it; users are read once, so the rows show
        // what was stored when the activity was created.
        final List<User> lUsers = DataManager.sharedInstance(this).getUsers();
        for (User lUser : lUsers) {
            users.add(lUser.getName());
        }

        // simple_list_item_1 shows each entry's toString, here the user's name.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getBaseContext(), android.R.layout.simple_list_item_1, users);
        ListView lUsersListView = (ListView) findViewById(R.id.lstUsers);
        lUsersListView.setAdapter(arrayAdapter);
        lUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped user is sent under the key "user".
                User lSelectedUser = lUsers.get(position);
                Intent lAddUserActivity = new Intent(UserListActivity.this, AddUserActivity.class);
                Bundle lParams = new Bundle();
                lParams.putSerializable("user", lSelectedUser);
                lAddUserActivity.putExtras(lParams);
                startActivity(lAddUserActivity);

            }
        });

        // Built in code and started as GONE; setEmptyView below makes the ListView show it only
        // while the adapter has no rows, and hide it otherwise.
        TextView lNoDataView = new TextView(getApplicationContext());
        lNoDataView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        lNoDataView.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lNoDataView.setTextColor(getResources().getColor(R.color.payPocketFont));
        lNoDataView.setText("You haven't added any users yet");
        // The unit is scaled pixels, the TextView default for setTextSize.
        lNoDataView.setTextSize(17);
        lNoDataView.setVisibility(View.GONE);
        lNoDataView.setGravity(Gravity.CENTER);

        // Add the text view to the parent layout
        LinearLayout lParent = (LinearLayout) lUsersListView.getParent();
        // The list's parent must be a LinearLayout for this cast, and the empty view needs a
        // parent in the hierarchy to be drawn at all.
        lParent.addView(lNoDataView);

        // Set the empty view to the list view
        lUsersListView.setEmptyView(lNoDataView);
    }

    private void loadGUI() {
        LinearLayout lMain = loadMainHeaderWithButton();
        LinearLayout lHeader = OALayoutHelper.sharedInstance().getHeaderLayout("User Maintenance", this);
        lMain.addView(lHeader);
        setContentView(lMain);
    }

    private LinearLayout loadMainHeaderWithButton() {

        //********* Main *********
        LinearLayout lMainLayout = new LinearLayout(this);
        lMainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lMainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lMainLayout.setBackgroundResource(R.drawable.bg_color_gris);
        //********* Black bar containing logo *********
        LinearLayout lTitleBarLayout = new LinearLayout(this);
        lTitleBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        lMainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lTitleBarLayout.setBackgroundColor(getResources().getColor(R.color.black));
        lTitleBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView lImage = new ImageView(this);
        lImage.setImageResource(R.drawable.logo_header);
        lImage.setPadding(0, 10, 0, 10);

        lTitleBarLayout.addView(lImage);
        lMainLayout.addView(lTitleBarLayout);

        Button lAddButton = new Button(this);
        lAddButton.setText("Add");
        lAddButton.setTextColor(Color.WHITE);
        lAddButton.setTypeface(ApplicationData.sharedInstance().regularTypeFace(this));
        lTitleBarLayout.addView(lAddButton);

        return lMainLayout;
    }
}
