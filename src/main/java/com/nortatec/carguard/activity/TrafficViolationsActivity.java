/*
 * Lets the user enter or edit a car for violation queries and stores it in the per-user car list
 * held by AppCache. onCreate fills the form from the cached list entry at the "position" extra. It
 * fetches the province/city and plate-type lists from a remote service only when AppCache lacks
 * them, and counts outstanding requests so the loading view closes after the last reply. Province,
 * city and car type are picked from dialogs built from those lists. Picking a city sets which of
 * the frame, engine and registration numbers are required and how many trailing digits, which
 * drives the hints and is saved with the car. saveCar checks the plate, writes every field into
 * the car and saves the list before closing.
 */
package com.nortatec.carguard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.application.AppCache;
import com.nortatec.carguard.modle.CarType;
import com.nortatec.carguard.modle.CarTypeList;
import com.nortatec.carguard.modle.City;
import com.nortatec.carguard.modle.ProvinceList;
import com.nortatec.carguard.modle.Provinces;
import com.nortatec.carguard.modle.TrafficCarList;
import com.nortatec.carguard.modle.TrafficQueryCar;
import com.nortatec.carguard.modle.TrafficViolationsRecord;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class TrafficViolationsActivity extends HWActivity implements View.OnClickListener
{
    private Button mBack ;
    private TextView mProvince ;
    private TextView mCity ;
    private EditText mCarNum ;
    private EditText mCarFrame ;
    private EditText mEngineNum ;
    private EditText mRegistNum ;
    private Button mSearch ;
    private TextView mCarTypes ;
    private TextView mTitle ;
    /**
     * Cities offered by the city dialog; starts as the single Beijing entry from initCity and is
     * replaced by the chosen province's cities.
     */
    private List<City> citys ;
    private ProvinceList mProvinces ;
    private CarTypeList mCarType ;
    /**
     * Car being edited: taken from the cached list by setData, or created by saveCar when adding.
     */
    private TrafficQueryCar mCar ;
    /**
     * Cached car list for the stored user id; null when nothing has been saved for that user yet.
     */
    private TrafficCarList cars ;
    /**
     * Requirement flags copied from the chosen city or the edited car: 1 makes the registration,
     * frame or engine number required, any other value makes it optional; the defaults match the
     * Beijing entry built in initCity, where only the engine number is required.
     */
    private int isRegist = 0 ;
    private int isClassa = 0 ; 
    private int isEngine = 1 ;
    /**
     * Index of the edited car in cars, read from the intent; -1 means a new car is being added.
     */
    private int position = -1 ;
    
    /**
     * Tags stored on each request so parseResponse can tell the replies apart.
     */
    private static final int TAG_REQUEST_CITYS = 3252 ;
    private static final int TAG_REQUEST_CARTYPE = 3253 ;
    private static final int TAG_REQUEST_QUERY = 3254 ;
    /**
     * Trailing-digit counts for each required number; 0 means the whole number is asked for.
     */
    private int RegistNo ;
    private int ClassaNo ;
    private int EngineNo ;
    /**
     * Outstanding lookup requests: onCreate adds one per request sent and parseResponse subtracts
     * one per reply, hiding the loading view at zero; with both lists missing it goes 2, then 1,
     * then 0.
     */
    private AtomicInteger requestTime = new AtomicInteger(0);
    /**
     * Default city code, matching the initCity entry, until a saved car or a city pick replaces
     * it.
     */
    private String cityCode = "BJ";// 北京的标识
    /**
     * Plate-type code kept as an int and written to the car as text.
     */
    private int carTypeCode = 2 ;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_break_check);
        // initView must come before getData, because setData writes into the views it looks up.
        initView() ;
        getData() ;
        // Lists already cached skip the network; only a missing list is requested, and each
        // request counts once.
        mCarType = AppCache.getInstance().getCarTypeList() ;
        mProvinces = AppCache.getInstance().getCityList() ;
        if(mCarType == null){
            carTypeRequest() ;
            requestTime.incrementAndGet() ;
            showLoading() ;
        }
        if(mProvinces == null){
            citysRequest() ;
            requestTime.incrementAndGet() ;
            showLoading() ;
        }
        // initCity runs after setData, so citys is reset to the Beijing list even when an edited
        // car has another province; other cities appear only after a province is picked.
        initCity() ;
        initEvent() ;
    }

    private void getData()
    {
        // A missing extra gives -1, which puts the screen in add mode.
        position = getIntent().getIntExtra("position", -1) ;
        // Cars are cached per stored user id, with an empty id when none is stored.
        cars = AppCache.getInstance().getTrafficCarList(SharedPreferencesHelper.getString("userid", "")) ;
        
        if(cars != null&&position != -1){
            setData() ;
        }
    }

    private void setData()
    {
        List<TrafficQueryCar> carList = cars.getCarList() ;
        // An out-of-range position leaves mCar null, so the form keeps its defaults and the title
        // stays on "add".
        if(position >=0&& position < carList.size()){
            mCar = carList.get(position) ;
            mTitle.setText(R.string.traffic_car_update);
        }
        if(mCar != null){
            cityCode = mCar.getCityCode() ;
            // The stored text code is parsed back to an int so that saving unchanged writes the
            // same code.
            carTypeCode = Integer.parseInt(mCar.getCarTypeCode()) ;
            // Copying the car's flags and digit counts means saving without picking a new city
            // keeps the rules the car was saved with.
            isClassa = mCar.getClassa() ; ClassaNo = mCar.getClassNo() ;
            isEngine = mCar.getEngine() ; EngineNo = mCar.getEngineNo() ;
            isRegist = mCar.getRegist() ; RegistNo = mCar.getRegistNo() ;
            String city = mCar.getCity() ;
            // Empty stored values skip setText so that the field's hint stays visible.
            if(!TextUtils.isEmpty(city)){
                mCity.setText(city) ;
            }
            String province = mCar.getProvince() ;
            if(!TextUtils.isEmpty(province)){
                mProvince.setText(province) ;
            }
            String frame = mCar.getCarFrame() ;
            if(!TextUtils.isEmpty(frame)){
                mCarFrame.setText(frame) ;
            }
            
            String type = mCar.getCarType() ;
            if(!TextUtils.isEmpty(type)){
                mCarTypes.setText(type) ;
            }
            String engine = mCar.getEngineNum() ;
            if(!TextUtils.isEmpty(engine)){
                mEngineNum.setText(engine) ;
            }
            String plate = mCar.getPlateNum() ;
            if(!TextUtils.isEmpty(plate)){
                mCarNum.setText(plate) ;
            }
            String register = mCar.getRegisterNum() ;
            if(!TextUtils.isEmpty(register)){
                mRegistNum.setText(register) ;
            }
            // 显示的hint
            if(mCar.getClassa() == 1){
                // Hint rules from the car's stored flags, the same as changeHint: required with a
                // count of 6 asks for the last 6 digits, a count of 0 asks for the whole number,
                // and not required marks the field optional.
                int classNo = mCar.getClassNo() ;
                if(classNo != 0){
                    mCarFrame.setHint("输入车架号后"+classNo+"位") ;
                }
                else{
                    mCarFrame.setHint("输入车架号") ;
                }
            }else {
                mCarFrame.setHint("输入车架号（非必填）") ;
            }
            
            if(mCar.getEngine() == 1){
                
                int engineNo = mCar.getEngineNo() ;
                if(engineNo != 0){
                    mEngineNum.setHint("输入发动机号后"+engineNo+"位") ;
                }
                else{
                    mEngineNum.setHint("输入发动机号") ;
                }
            }
            else{
                mEngineNum.setHint("输入发动机号（非必填）") ;
            }
            if(mCar.getRegist() == 1){
                int registNo = mCar.getRegistNo() ;
                if(registNo != 0){
                    mRegistNum.setHint("输入登记证书后"+registNo+"位") ;
                }
                else{
                    mRegistNum.setHint("输入登记证书") ;
                }
            }else{
                mRegistNum.setHint("输入登记证书（非必填）") ;
            }
        }
        
    }

    private void initEvent()
    {
        mProvince.setOnClickListener(this) ;
        mCity.setOnClickListener(this) ;
        mCarTypes.setOnClickListener(this) ;
        mSearch.setOnClickListener(this) ;
        mBack.setOnClickListener(this) ;
    }
    
    @Override
    public void onClick(View v)
    {
        // The five views registered in initEvent all arrive here and are told apart by id.
        int id = v.getId() ;
        switch (id)
        {
            case R.id.universal_btn_back:
                actFinish() ;
                break ;
            case R.id.province:
                showProvinceDialog() ;
                break ;
            case R.id.city:
                showCityDialog() ;
                break ;
            case R.id.car_type:
                showCarTypeDialog() ;
                break ;
            case R.id.search:
                // The analytics event tells a new-car query from saving an edited car; both paths
                // then save the same way.
                if(position == -1){
                    MobclickAgentTool.setonEvent(this, "1201_query") ;
                }
                else{
                    MobclickAgentTool.setonEvent(this, "1401_saveCar") ;
                }// 保存
                saveCar() ;

                break ;
            default:
                break ;
        }
        
    }
    private void saveCar()
    {
        // A new car object is made only when no edited car was loaded.
        if(mCar == null){
            mCar = new TrafficQueryCar() ;
        }
        String carNum = mCarNum.getText().toString().trim() ;
        // The plate is the only field checked; an empty plate shows a toast and nothing is saved.
        if (TextUtils.isEmpty(carNum)) {
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
            return ;
        }
        
        String carFrame = mCarFrame.getText().toString().trim() ;
        String engineNum = mEngineNum.getText().toString().trim() ;
        String registNum = mRegistNum.getText().toString().trim() ;
        // cityCode is empty here if a province was picked without a city.
        mCar.setCityCode(cityCode);
        mCar.setPlateNum(carNum) ;
        mCar.setCarTypeCode(carTypeCode+"") ;
        mCar.setCity(mCity.getText().toString().trim()) ;
        mCar.setProvince(mProvince.getText().toString().trim()) ;
        mCar.setCarType(mCarTypes.getText().toString().trim()) ;
        mCar.setEngine(isEngine) ;
        mCar.setEngineNo(EngineNo) ;
        mCar.setClassa(isClassa) ;
        mCar.setClassNo(ClassaNo) ;
        mCar.setRegist(isRegist) ;
        mCar.setRegistNo(RegistNo) ;
        
        // Empty optional numbers do not overwrite mCar, so clearing a field while editing keeps
        // the previously stored number.
        if(!TextUtils.isEmpty(carFrame)){
            mCar.setCarFrame(carFrame) ;
        }
        if(!TextUtils.isEmpty(engineNum)){
        mCar.setEngineNum(engineNum) ;
        }
        if(!TextUtils.isEmpty(registNum)){
        mCar.setRegisterNum(registNum) ;
        }
        
        // First car for this user: a new list holding only this car is saved.
        if(cars == null){
            cars = new TrafficCarList() ;
        List<TrafficQueryCar> carList = cars.getCarList() ;
        carList.add(mCar) ;
        AppCache.getInstance().saveTrafficCarList(cars,SharedPreferencesHelper.getString("userid", "")) ;
        }
        else{
            // When editing, mCar is the list's own element from setData, so its fields are already
            // updated and only the save is needed; a new car is appended first.
            if(position == -1){
                List<TrafficQueryCar> carList = cars.getCarList() ;
                carList.add(mCar) ;
            }
            AppCache.getInstance().saveTrafficCarList(cars,SharedPreferencesHelper.getString("userid", "")) ;
        }
        
        actFinish() ;
    }
    
    private void initCity()
    {
        // 初始化北京
        citys = new ArrayList<City>() ;
        // Beijing entry: only the engine number is required, in full, because its digit count is
        // 0.
        City city = new City() ;
        city.setCityCode("BJ") ;
        city.setClassa(0) ;
        city.setClassNo(0) ;
        city.setEngine(1) ;
        city.setEngineNo(0) ;
        city.setName("北京") ;
        city.setRegist(0) ;
        city.setRegistNo(0) ;
        citys.add(city) ;
    }
    
    private void initView()
    {
        // Views are looked up by id; the title starts as "add" and setData replaces it when
        // editing.
        mProvince = (TextView)findViewById(R.id.province) ;
        mCity = (TextView)findViewById(R.id.city) ;
        mCarNum = (EditText)findViewById(R.id.car_number) ;
        mCarFrame = (EditText)findViewById(R.id.car_frame) ;
        mEngineNum = (EditText)findViewById(R.id.engine_num) ;
        mRegistNum = (EditText)findViewById(R.id.regist_num) ;
        mSearch = (Button)findViewById(R.id.search) ;
        mCarTypes = (TextView)findViewById(R.id.car_type) ;
        mTitle = (TextView)findViewById(R.id.tv_center) ;
        mBack = (Button)findViewById(R.id.universal_btn_back) ;
        mTitle.setText(R.string.traffic_car_add);
    }
    
    
    /**
     * Requests the province/city list; the reply is handled under TAG_REQUEST_CITYS.
     */
    private void citysRequest(){
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key", "YOUR_JUHE_API_KEY");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setRequestTag(TAG_REQUEST_CITYS);
        nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/citys",
                data, "GET", "JSON", false);
    }

    /**
     * Requests the plate-type list; the reply is handled under TAG_REQUEST_CARTYPE.
     */
    private void carTypeRequest(){
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key", "YOUR_JUHE_API_KEY");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setRequestTag(TAG_REQUEST_CARTYPE);
        nbRequest.sendRequest(m_handler, "https://v.juhe.cn/wz/hpzl",
                data, "GET", "JSON", false);
    }
    
    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        switch (request.getRequestTag()) {
            case TAG_REQUEST_CITYS:
                JSONObject obj = request.getJSONObject();
                String str = obj.optString("resultcode");
                if (str == null) {
                    str = "";
                }
                // Only a "200" result code is parsed and cached; any other code leaves the list
                // null, so its dialog shows no items.
                if ("200".equals(str)) {
                    mProvinces = Provinces.parseToList(obj.optJSONObject("result")) ;
                    if(mProvinces != null){
                        AppCache.getInstance().saveCityList(mProvinces) ;
                    }
                    
                }
                // The count goes down whether or not parsing worked, so a failed reply still lets
                // the loading view close.
                int cityTime = requestTime.decrementAndGet() ;
                if(cityTime == 0){
                    dismissNetLoading() ;
                }
                break ;
            case TAG_REQUEST_CARTYPE:
                JSONObject typeObj = request.getJSONObject();
                String typeStr = typeObj.optString("resultcode");
                if (typeStr == null) {
                    typeStr = "";
                }
                if ("200".equals(typeStr)) {
                    mCarType = CarType.parse(typeObj.optJSONArray("result")) ;
                    if(mCarType != null){
                        AppCache.getInstance().saveCarTypeList(mCarType) ;
                    }
                }
                // Same countdown as for the city reply; whichever reply arrives last hides the
                // loading view.
                int typeTime = requestTime.decrementAndGet() ;
                if(typeTime == 0){
                    dismissNetLoading() ;
                }
                break ;
            case TAG_REQUEST_QUERY:
                // A null record means the query failed and the server's reason or a generic error
                // is shown; a record with a list opens TrafficViolationsList with the record as
                // the "list" extra, and one without a list shows a no-records toast.
                dismissNetLoading() ;
                JSONObject queryObj = request.getJSONObject();
                TrafficViolationsRecord traffic = TrafficViolationsRecord.parse(queryObj.optJSONObject("result")) ;
                if(traffic == null){
                    if(!TextUtils.isEmpty(queryObj.optString("reason"))){
                        Toast.makeText(this, queryObj.optString("reason"), Toast.LENGTH_SHORT).show() ;
                    }
                    else{
                        Toast.makeText(this, "查询出错！", Toast.LENGTH_SHORT).show() ;
                    }
                }
                else{
                    if(traffic != null&&traffic.getList() != null){
                        Intent intent = new Intent(this,TrafficViolationsList.class) ;
                        intent.putExtra("list", traffic) ;
                        startActivity(intent) ;
                    }
                    else{
                        Toast.makeText(this, "未查到相关违章记录！", Toast.LENGTH_SHORT).show() ;
                    }
                }
                break;
            default :
                break ;
        }
    }
    /**
     * Items are province names in list order, so the tapped index also indexes mProvinces.
     */
    private void showProvinceDialog() {
        String[] provinceNames = provincesToArray();// 省的名称
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.traffic_select_province)
                .setItems(provinceNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProvince.setText(provinceNames[which]);
                        // The chosen province's cities become the city dialog's items.
                        citys = mProvinces.getCityList().get(which).getCitys() ;
                        // 城市需重新选择
                        mCity.setText("") ;
                        // The code is cleared because it belonged to the old province; saving
                        // before a new city is picked stores an empty code.
                        cityCode = "" ;
                    }
                }).create();
        alertDialog.show();
    }
    
    /**
     * The tapped index points into citys, in the same order as citysToArray built the names.
     */
    private void showCityDialog() {
        String[] cityNames = citysToArray();// 城市的名称
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.traffic_select_city)
                .setItems(cityNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCity.setText(cityNames[which]);
                        cityCode = citys.get(which).getCityCode() ;
                        // The city's rules replace the requirement flags and hints.
                        changeHint(citys.get(which)) ;
                    }
                    
                }).create();
        alertDialog.show();
    }
    
    private void showCarTypeDialog() {
        String[] carTypeNames = carTypesToArray();// 车型的名称
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.traffic_select_cartype)
                .setItems(carTypeNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCarTypes.setText(carTypeNames[which]);
                        // The tapped index matches carTypesToArray's order, so the id is that of
                        // the shown name.
                        carTypeCode = mCarType.getCarTypeList().get(which).getId(); 
                    }
                }).create();
        alertDialog.show();
    }
    
    /**
     * Copies the city's three flags; digit counts are overwritten only for required fields, so an
     * optional field keeps any earlier count. For example, frame required with 6 digits sets
     * ClassaNo to 6 and asks for the last 6 digits.
     */
    protected void changeHint(City city)
    {
        isClassa = city.getClassa() ;
        isEngine = city.getEngine() ;
        isRegist = city.getRegist() ;
        // 显示的hint
        if(city.getClassa() == 1){
            int classNo = city.getClassNo() ;
            ClassaNo = classNo ;
            if(classNo != 0){
                mCarFrame.setHint("输入车架号后"+classNo+"位") ;
            }
            else{
                mCarFrame.setHint("输入车架号") ;
            }
        }else {
            mCarFrame.setHint("输入车架号（非必填）") ;
        }
        
        if(city.getEngine() == 1){
            
            int engineNo = city.getEngineNo() ;
            EngineNo = engineNo ;
            if(engineNo != 0){
                mEngineNum.setHint("输入发动机号后"+engineNo+"位") ;
            }
            else{
                mEngineNum.setHint("输入发动机号") ;
            }
        }
        else{
            mEngineNum.setHint("输入发动机号（非必填）") ;
        }
        if(city.getRegist() == 1){
            int registNo = city.getRegistNo() ;
            RegistNo = registNo ;
            if(registNo != 0){
                mRegistNum.setHint("输入登记证书后"+registNo+"位") ;
            }
            else{
                mRegistNum.setHint("输入登记证书") ;
            }
        }else{
            mRegistNum.setHint("输入登记证书（非必填）") ;
        }
    }
    /**
     * Names come out in list order so a dialog index equals a list index; an unloaded list gives
     * an empty array and an empty dialog.
     */
    private String[] provincesToArray(){
        // 省份列表可能尚未加载成功
        List<Provinces> provinces = mProvinces == null ? null : mProvinces.getCityList() ; 
        int size = 0 ;
        if(provinces != null){
            size = provinces.size() ;
        }
        String[] provinceName = new String[size] ;
        for(int i =  0 ;i<size;i++){
            provinceName[i] = provinces.get(i).getProvince() ;
        }
        return provinceName ;
    }
    
    /**
     * Same for cities; a null list gives an empty array.
     */
    private String[] citysToArray(){
        int size = 0 ;
        if(citys != null){
            size = citys.size() ;
        }
        String[] cityName = new String[size] ;
        for(int i =  0 ;i<size;i++){
            cityName[i] = citys.get(i).getName() ;
        }
        return cityName ;
    }
    
    /**
     * Same for car types, in list order so the type dialog can read ids by index.
     */
    private String[] carTypesToArray(){
        // 车型列表可能尚未加载成功
        List<CarType> carType = mCarType == null ? null : mCarType.getCarTypeList() ; 
        int size = 0 ;
        if(carType != null){
            size = carType.size() ;
        }
        String[] carTypeName = new String[size] ;
        for(int i =  0 ;i<size;i++){
            carTypeName[i] = carType.get(i).getType() ;
        }
        return carTypeName ;
    }
}
