/*
 * Lets the user create a new address or edit an existing one. It fills the form from the passed
 * address, gathers the form back into a UserAddr for the presenter, and returns the saved address
 * as the activity result. initLayout reads "EditEnter" and "userAddr" from the intent, wires the
 * views, then creates the presenter, which drives the EditAddrView callbacks implemented here.
 * Building and region data come from a select-address screen opened with request code 1 and are
 * read back in onActivityResult. Leaving with changes that differ from the starting state asks for
 * confirmation first.
 */
package com.norberel.eat.location.edit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class EditAddrActivity extends BaseActivity implements View.OnClickListener, EditAddrContract.EditAddrView{
    private TextView buildingText;
    private EditText nameEdit;
    EditText mobileEdit;
    private EditText addressEdit;
    private Switch defaultSwitch;
    private TextView submitView;
    private RadioGroup tagGroup;//地址标签，例如公司家学校等
    private ImageView deleteButton;//删除地址按钮
    /**
     * 2 is the edit path. 1 and 3 take the create path tested by isReadOnlyMode, and in showAddr 3
     * also forces and locks the default switch.
     */
    private int enterType;//EditEnter的值的类型，默认为2，
    UserAddr originalAddr;//userAddr的值
    /**
     * Reused across getEditedAddr calls and cleared before each refill, so every caller receives
     * the same instance.
     */
    private UserAddr editingAddr;
    /**
     * Mirrors the default switch through its change listener, so programmatic setChecked calls in
     * showAddr also land here when they change the state.
     */
    boolean isChecked;
    /**
     * Set only by a successful pick on the select-address screen. When present, its coordinates
     * take precedence over the original address's.
     */
    private LocationCheckMsg locationMsg;
    /**
     * Region codes and names come from showAddr for an existing address, or from the picked
     * location in onActivityResult.
     */
    private long cityCode;
    private String mCityName;
    int selectedTagId = -1;//地址标签当前选中，默认是-1
    /**
     * Set by finishEditing, cleared by disableSubmit, and sent back as the "editSucc" extra in
     * showSavedAddr.
     */
    private boolean editSucceeded = false;
    private String provinceName;
    private String areaName;
    private long provinceCode;
    private long areaCode;
    private EditAddrContract.EditAddrPresenter presenter;
    private CityPickerPopup loadingDialog2;
    /**
     * addressTags and addressTagIds are parallel arrays: the label at index i belongs to the radio
     * button at the same index. showAddr and getEditedAddr convert between them by index.
     */
    private String[] addressTags = {"公司", "学校", "家", "其他"};
    private int[] addressTagIds = {R.id.addr_tag_com, R.id.addr_tag_school, R.id.addr_tag_home, R.id.addr_tag_other};
    /**
     * Replaced wholesale on each showCities call.
     */
    private List<OutCitiesInfo> cities = new ArrayList<>();


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_edit_address);
        // A missing extra falls back to 2, the edit path.
        enterType = getIntent().getIntExtra("EditEnter", 2);
        originalAddr = (UserAddr) getIntent().getSerializableExtra("userAddr");
        buildingText = findViewById(R.id.edit_building);
        nameEdit = findViewById(R.id.edit_name);
        mobileEdit = findViewById(R.id.edit_mobile);
        defaultSwitch = findViewById(R.id.edit_default_addr);
        addressEdit = findViewById(R.id.edit_addr);
        submitView = findViewById(R.id.edit_submit);
        tagGroup = findViewById(R.id.edit_radiogroup);
        deleteButton = findViewById(R.id.header_right_btn);
        deleteButton.setImageResource(R.drawable.addr_delete);

        // The delete button is shown only when editing; in the create modes there is nothing to
        // delete.
        if(isReadOnlyMode()){
            deleteButton.setVisibility(View.GONE);
        }else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        if(enterType == 2){
            setTitle(R.string.edit_address_title);
        }else{
            setTitle(R.string.new_address_title);
        }

        deleteButton.setOnClickListener(this);
        buildingText.setOnClickListener(this);
        submitView.setOnClickListener(this);

        // Gaining focus on a number containing '*' clears the field so a full number is typed.
        // Otherwise an empty field in edit mode is refilled with the original number, on focus
        // loss or gain.
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String mobile = mobileEdit.getText() == null ? "" : mobileEdit.getText().toString();
                if(hasFocus && mobile.contains("*")){
                    mobileEdit.setText("");
                }else if(TextUtils.isEmpty(mobile) && !isReadOnlyMode() && originalAddr != null){
                    mobileEdit.setText(originalAddr.getConsigneeMobile());
                }
            }
        });

        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChecked = b;
            }
        });
        // RadioGroup reports -1 when the check is cleared, which matches the "no tag" default.
        tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectedTagId = i;
            }
        });
        // The listeners above are set before the presenter starts, so values it pushes into the
        // switch and tag group are captured in isChecked and selectedTagId.
        presenter = new EditAddrPresenterImpl(this);
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    public void showAddr(UserAddr addr) {
        // Only mode 2 fills the form from the address. Mode 3 forces the default switch on and
        // disables it. Any other mode leaves the form as laid out.
        if(enterType == 2){//编辑
            String name = addr.getConsigneeName();
            String mobile = addr.getConsigneeMobile();
            String provinceName = addr.getProvinceName();
            String area = addr.getAreaName();
            String cityName = addr.getCityName();
            String building = addr.getBuilding();
            String address = addr.getAddress();
            boolean isDefault = addr.isDefault();

            if(isFieldFilled(nameEdit, name)){
                nameEdit.setText(addr.getConsigneeName());
                nameEdit.setSelection(name.length());
            }
            if(isFieldFilled(addressEdit, address)){
                addressEdit.setText(address);
            }
            // Region names and codes are copied only when the address has a city name. Otherwise
            // they keep their field defaults (null and 0).
            if(!TextUtils.isEmpty(cityName)){
                this.provinceName = provinceName;
                this.mCityName = cityName;
                this.areaName = area;
                long provinceCode = addr.getProvinceCode();
                long cityCode = addr.getCityCode();
                long areaCode = addr.getAreaCode();
                this.provinceCode = provinceCode;
                this.cityCode = cityCode;
                this.areaCode = areaCode;
            }
            if(isFieldFilled(mobileEdit, mobile)){
                mobileEdit.setText(mobile);
            }
            if(isFieldFilled(buildingText, building)){
                buildingText.setText(building);
            }
            defaultSwitch.setChecked(isDefault);
            defaultSwitch.setEnabled(true);
            if(isDefault){
                defaultSwitch.setText(R.string.addr_edit_cur_def_tip);
            }else {
                defaultSwitch.setText(R.string.addr_set_def_tip);
            }
            // The label text is matched to a radio id through the parallel arrays, e.g. "家" is
            // index 2, giving R.id.addr_tag_home. An unknown label checks nothing. check() also
            // fires the group listener, updating selectedTagId.
            String addrTag = addr.getAddressLabel();
            if(!TextUtils.isEmpty(addrTag)){
                int index = -1;
                for(int i = 0; i < addressTags.length; i++){
                    if(addressTags[i].equals(addrTag)){
                        index = i;
                        break;
                    }
                }
                int tagId = -1;
                if(index != -1){
                    if(index < addressTagIds.length){
                        tagId = addressTagIds[index];
                    }
                }
                if(tagId != -1){
                    tagGroup.check(tagId);
                }
            }
        }else if(enterType == 3){//新增
            defaultSwitch.setChecked(true);
            defaultSwitch.setEnabled(false);
        }

    }

    /**
     * Guards setText so an empty or null value never overwrites what the field already holds.
     */
    private static boolean isFieldFilled(View view, String text) {
        return view != null && !TextUtils.isEmpty(text);
    }

    @Override
    public void onResult(EditAddrContract.EditAddrPresenter data) {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.showToast(this, resId);
    }

    @Override
    public int getAddrType() {
        return enterType;
    }

    @Override
    public UserAddr getOriginalAddr() {
        return originalAddr;
    }

    /*
    将编辑地址，输入内容包装成UserAddr,
    editingAddr 被用来作为返回值
     */
    @Override
    public UserAddr getEditedAddr() {
        // Null editor text becomes "", so the name, mobile, building and address fields of the
        // result are never null.
        if(editingAddr == null){
            editingAddr = new UserAddr();
        }else {
            editingAddr.clear();
        }
        String name = "";
        String building = "";
        String mobile = "";
        String address = "";
        if(nameEdit != null && nameEdit.getText() != null){
            name = nameEdit.getText().toString();
        }
        if(buildingText != null && buildingText.getText() != null){
            building = buildingText.getText().toString();
        }
        if(mobileEdit != null && mobileEdit.getText() != null){
            mobile = mobileEdit.getText().toString();
        }
        if(addressEdit != null && addressEdit.getText() != null){
            address = addressEdit.getText().toString();
        }
        // The original address's id is carried over when there is one; a new address gets no id
        // here.
        if(originalAddr != null){
            editingAddr.setAddrId(originalAddr.getAddrId());
        }
        editingAddr.setConsigneeName(name);
        editingAddr.setConsigneeMobile(mobile);
        editingAddr.setIsDefault(isChecked);
        editingAddr.setBuilding(building);
        editingAddr.setAddress(address);
        if(editingAddr != null){
            editingAddr.setAreaCode(areaCode);
            editingAddr.setCityCode(cityCode);
            editingAddr.setProvinceCode(provinceCode);
            editingAddr.setAreaName(areaName);
            editingAddr.setCityName(mCityName);
            editingAddr.setProvinceName(provinceName);
        }
        editingAddr.setCountry(86);
        // Without a selected tag no label is set on this call. An id missing from addressTagIds
        // yields an empty label.
        if(selectedTagId != -1){
            int tagId = selectedTagId;
            int selectedTagIndex = -1;
            for(int i = 0; i < addressTagIds.length; i++){
                if(addressTagIds[i] == tagId){
                    selectedTagIndex = i;
                    break;
                }
            }
            String tagText = "";
            if(selectedTagIndex != -1){
                if(selectedTagIndex < addressTags.length){
                    tagText = addressTags[selectedTagIndex];
                }
            }
            editingAddr.setAddressLabel(tagText);
        }
        // Coordinates come first from a freshly picked location, then from the original address;
        // with neither they are left unset.
        if(locationMsg != null){
            editingAddr.setLatitude(locationMsg.getLatitude());
            editingAddr.setLongitude(locationMsg.getLongitude());
        }else if(originalAddr != null){
            editingAddr.setLongitude(originalAddr.getLongitude());
            editingAddr.setLatitude(originalAddr.getLatitude());
        }
        return editingAddr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker is pre-filled from the form's own city when both its name and a code
            // other than -1 are known. Otherwise it uses the selected store's city and id, plus
            // the area of LocationStore's store if any. The result returns through
            // onActivityResult with request code 1.
            case R.id.edit_building:
                StoreSelection selection = StoreSelection.getInstance();
                SelectAddrParams params = SelectAddrParams.newInstance();
                params.enterType = 2;

                if (!TextUtils.isEmpty(this.mCityName) && this.cityCode != -1) {
                    params.city = this.mCityName;
                    params.cityCode = this.cityCode;
                    params.area = this.areaName;
                } else if (selection.isStoreSelected()) {
                    params.city = selection.getCity();
                    params.cityCode = selection.getCityId();
                    OutStoreInfo store = LocationStore.getInstance().store;
                    if (store != null) {
                        params.area = store.getArea();
                    }
                }
                StartModules.startSelectAddress(this, 1, params);
                break;
            case R.id.edit_submit:
                // The create modes submit a new address; the edit path updates the existing one.
                if (isReadOnlyMode()) {
                    presenter.createAddr();
                } else {
                    presenter.updateAddr();
                }
                break;
            case R.id.header_right_btn:
                presenter.deleteAddr();
                break;
                default:
        }
    }

    /**
     * True for enter types 1 and 3, the create modes. It hides delete, makes submit call
     * createAddr, and makes the leave check test for any input instead of comparing with the
     * original.
     */
    final boolean isReadOnlyMode() {
        return enterType == 1 || enterType == 3;
    }


    @Override
    public void finishEditing() {
        editSucceeded = true;
    }

    @Override
    public void disableSubmit() {
        editSucceeded = false;
    }

    @Override
    public void showSavedAddr(UserAddr addr) {
        Intent intent = new Intent();
        intent.putExtra("editSucc", editSucceeded);
        intent.putExtra("userAddr", addr);
        setResult(RESULT_OK, intent);
        super.popBackStackOrFinish();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with "locationSucc" true is applied. The building text and city name are
        // always replaced, while province and area change only when the result supplies them.
        if (requestCode == 1 && data != null) {
            boolean locationSucc = data.getBooleanExtra("locationSucc", false);
            if (locationSucc) {
                this.locationMsg = (LocationCheckMsg)data.getSerializableExtra("locationMsg");
                String keyAddr = this.locationMsg.getKeyAddr();
                if (this.buildingText != null) {
                    this.buildingText.setText(keyAddr);
                }

                this.mCityName = this.locationMsg.getCity();
                if (!TextUtils.isEmpty(this.locationMsg.getProvince())) {
                    this.provinceName = this.locationMsg.getProvince();
                }

                if (!TextUtils.isEmpty(this.locationMsg.getArea())) {
                    this.areaName = this.locationMsg.getArea();
                }

                // The city code is looked up by name in the flattened cache. If the cache is empty
                // or the name is empty, the previous code is kept.
                List<OutCitiesInfo> cachedCities = EatApplication.getInstance().appGlobal.cities;
                if (!TextUtils.isEmpty(this.mCityName) && cachedCities != null && !cachedCities.isEmpty()) {
                    List<OutCitiesInfo> flat = LocationUtils.flattenCities(cachedCities);
                    this.cityCode = LocationUtils.findCityCode(flat, this.mCityName);
                }
            }

        }
    }

    @Override
    public void showCities(List<OutCitiesInfo> citiesInfos) {
        // Clearing first means a null argument leaves the list empty rather than stale.
        this.cities.clear();
        if (citiesInfos != null) {
            this.cities.addAll(citiesInfos);
        }
    }

    /**
     * Decides whether leaving would lose input. In the create modes any non-empty field or label,
     * or the default flag, counts as a change. When editing, every field, code, coordinate and
     * flag is compared with the original address.
     */
    @Override
    public void popBackStackOrFinish() {
        boolean edit = false;
        if (isReadOnlyMode()) {
            UserAddr newAddr = getEditedAddr();
            if (!TextUtils.isEmpty(newAddr.getConsigneeMobile()) || !TextUtils.isEmpty(newAddr.getConsigneeName())
                    || !TextUtils.isEmpty(newAddr.getBuilding()) || !TextUtils.isEmpty(newAddr.getAddress())
                    || !TextUtils.isEmpty(newAddr.getCityName()) || !TextUtils.isEmpty(newAddr.getAddressLabel())
                    || newAddr.isDefault()) {
                edit = true;
            }
        } else {
            // 编辑模式
            UserAddr newAddr = getEditedAddr();
            UserAddr oriAddr = originalAddr;
            if (!newAddr.getConsigneeName().equals(oriAddr.getConsigneeName())
                    || !newAddr.getConsigneeMobile().equals(oriAddr.getConsigneeMobile())
                    || newAddr.getProvinceCode() != oriAddr.getProvinceCode()
                    || newAddr.getCityCode() != oriAddr.getCityCode()
                    || newAddr.getAreaCode() != oriAddr.getAreaCode()
                    || !newAddr.getBuilding().equals(oriAddr.getBuilding())
                    || newAddr.getLatitude() != oriAddr.getLatitude()
                    || newAddr.getLongitude() != oriAddr.getLongitude()
                    || !newAddr.getAddress().equals(oriAddr.getAddress())
                    || !newAddr.getAddressLabel().equals(oriAddr.getAddressLabel())
                    || newAddr.isDefault() != oriAddr.isDefault()) {
                edit = true;
            }
        }
        // The confirm button records the event and leaves through the base class, bypassing this
        // check. The cancel button only dismisses and stays on the form.
        if (edit) {
            TwoButtonDialog dialog = new TwoButtonDialog(this);
            dialog.setContentResource(R.string.addr_no_save_tip);
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEventWithAttrs("MyAddressAddNew", "Back", "Alert", "确定");
                    dialog.dismiss();
                    EditAddrActivity.super.popBackStackOrFinish();
                }
            });
            dialog.leftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    trackEventWithAttrs("MyAddressAddNew", "Back", "Alert", "取消");
                }
            };
            dialog.show();
        } else {
            super.popBackStackOrFinish();
        }
    }

    /**
     * Dismisses the extra dialog if one was created, then lets the presenter release its own
     * resources.
     */
    @Override
    protected void releaseResources() {
        if (this.loadingDialog2 != null) {
            this.loadingDialog2.dismiss();
        }
        if(presenter != null){
            presenter.destroy();
        }
    }
}
