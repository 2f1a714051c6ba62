/*
 * Builds or edits one measurement project, a ProductTemplate, made of a variable list of part
 * rows, each holding a name, an image and a Setting returned by ModeSettingsActivity. The intent
 * extras "category", "operation" and "product" pick the mode number and decide whether the page
 * starts with one blank row ("add") or with rows loaded through the part and setting DAOs
 * ("edit"). Each row gets an integer key, and the same key is used in itemMap (its view), in
 * partItemArray (its PartItem) and in every row listener. Typing and returning screens update
 * product and partItemArray directly. Save then validates and writes through the DAOs, acting on
 * each PartItem's flag.
 */
package com.lorbevo.temperature.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.InitInterface;
import com.lorbevo.temperature.common.PartItem;
import com.lorbevo.temperature.dao.PartTemplateDAO;
import com.lorbevo.temperature.dao.ProductTemplateDAO;
import com.lorbevo.temperature.dao.SettingDAO;
import com.lorbevo.temperature.imageCache.LocalImageLoader;
import com.lorbevo.temperature.model.PartTemplate;
import com.lorbevo.temperature.model.ProductTemplate;
import com.lorbevo.temperature.model.Setting;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.PhotoUtil;
import com.lorbevo.temperature.util.UIUtil;
import com.lorbevo.temperature.widget.RoundAngleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测温模块功能类页面
 */
public class ModeEquipmentOpActivity extends BaseActivity implements View.OnClickListener, InitInterface {

    private ImageButton back; // 返回按钮
    private ImageButton save; // 保存按钮
    private TextView title; // 标题
    private Button remove; // 项目删除按钮
    private Button add; // 添加步骤'+'按钮
    private EditText projectName; // 项目名称文本框
    private RoundAngleImageView projectIcon; // 项目图标，圆角矩形
    private LinearLayout aea_content; // scrollview的内容
    private ScrollView aea_scrollview;

    /**
     * Holds only the rows still on screen, under the same key as partItemArray; a removed row
     * leaves this map even when its PartItem stays behind flagged for deletion.
     */
    private Map<Integer, View> itemMap = null; // 保存动态添加view的Map，方便删除
    /**
     * 动态view中的view的id值
     */
    private int stepNameR = R.id.meai_part_name; // 条目名称
    private int stepIconR = R.id.meai_round_icon; // 圆角图标
    private int stepSettingsR = R.id.meai_settings; // 条目Settings
    /**
     * Id of a row's remove icon; isShow makes it visible only while two or more rows are shown.
     */
    private int stepRemoveR = R.id.meai_remove_icon;

    private boolean isShowDelFlag = false; // 图标的显示标志
    /** 相机的requestCode标志为：1;相册的标志为：2 */
    private Uri savepPhoto; // 拍照后保存的uri
    private String imagePath; // 图片存储路径
    /**
     * Request code for ModeSettingsActivity; kept apart from the values 1, 2 and 3 that
     * onActivityResult treats as photo results.
     */
    private static final int EQUIPMENT_ADD_REQUEST_CODE = 2000;
    /**
     * Stays -1 when the category matches none of the three known strings; collectProduct still
     * copies it into product.
     */
    private int mode = -1; // 测量模式功能
    private String modeCategory = "";
    /**
     * Must be present, because initTitleAndOperation and InitData call equals() on it directly.
     */
    private String operation = ""; // add代表添加模式 edit代表编辑模式

    private ProductTemplate product; // 项目模板
    private SparseArray<PartItem> partItemArray; // 零件信息集合

    /**
     * Next row key. It only ever grows, so the key of a removed row is never given to a new row
     * and the keys captured by older listeners keep pointing at their own rows.
     */
    int key = 0; // view的key值
    /**
     * -1 means the next picture goes to the project icon; any other value is the key of the row
     * whose part receives it.
     */
    private int currentPos = -1; // 点击添加图片时的当前item
    private ImageView currentImageView; // 当前选择的imageview控件

    private LocalImageLoader lccalLoader = new LocalImageLoader();
    /**
     * 60dp converted to pixels, used as both width and height when loading thumbnails.
     */
    private int len;

    // 重写方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_equipment_add);
        modeCategory = getIntent().getStringExtra("category");
        this.operation = getIntent().getStringExtra("operation");
        this.product = (ProductTemplate) getIntent().getSerializableExtra("product");
        // Sets mode from the category before anything that saves product can read it.
        transform();
        // Computed before InitData, because in edit mode setImageToIV already uses len while
        // loading rows.
        len = AndroidUtil.dpToPx(60, this);
        // InitView must run first, because InitListener and InitData use the views it finds and
        // InitData adds rows to aea_content.
        this.InitView();
        this.InitListener();
        this.InitData();
    }

    // 重写方法
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses constant-first equals, so a null or unknown category leaves mode at -1 instead of
     * throwing.
     */
    private void transform() {
        if ("equipment".equals(modeCategory)) {
            mode = ModeActivity.EQUIPMENT_MODE;
        } else if ("assembly".equals(modeCategory)) {
            mode = ModeActivity.ASSEMBLY_MODE;
        } else if ("temperature".equals(modeCategory)) {
            mode = ModeActivity.TEMPERATURE_MODE;
        }
    }

    @Override
    // 接口初始化方法数据显示控件
    public void InitView() {
        back = (ImageButton) findViewById(R.id.header_text_left);
        save = (ImageButton) findViewById(R.id.header_text_right);
        title = (TextView) findViewById(R.id.header_text_title);
        save.setImageResource(R.drawable.icon_save);
        remove = (Button) findViewById(R.id.aea_operation_remove);
        remove.setVisibility(View.GONE);
        add = (Button) findViewById(R.id.aea_operation_add);
        projectName = (EditText) findViewById(R.id.aea_project_name);
        projectIcon = (RoundAngleImageView) findViewById(R.id.aea_round_icon);
        aea_content = (LinearLayout) findViewById(R.id.aea_content);
        aea_scrollview = (ScrollView) findViewById(R.id.aea_scrollview);
        aea_scrollview.setSmoothScrollingEnabled(true);

        initTitleAndOperation();
    }

    // 初始化标题和操作信息
    private void initTitleAndOperation() {
        // Any other operation value keeps the layout's title and leaves remove hidden, since
        // InitView already set it to GONE.
        if (operation.equals("add")) {
            title.setText(getResources().getString(R.string.temperature_add_title));
            remove.setVisibility(View.GONE);
        } else if (operation.equals("edit")) {
            title.setText(getResources().getString(R.string.temperature_edit_title));
            remove.setVisibility(View.VISIBLE);
        }
        title.setTextColor(getResources().getColor(R.color.mode_temperature_text_color));
    }

    @Override
    // 接口初始化方法-按钮事件监听
    public void InitListener() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        remove.setOnClickListener(this);
        add.setOnClickListener(this);
        projectIcon.setOnClickListener(this);
        // Writes the name straight into whatever object the product field holds at that moment, so
        // collectProduct never reads the EditText. It also fires when InitData fills in the name
        // in edit mode.
        projectName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 设置项目名称
                product.setProductName(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // 设置项目名称
                product.setProductName(s.toString());
            }
        });
    }

    /***
     * 初始化数据项 1. 如果是添加模式,需初始化一个空的项目对象Product 2. 如果是编辑模式,从数据库查询数据
     ***/
    @Override
    public void InitData() {
        if (operation.equals("add")) {
            if (itemMap == null) {
                itemMap = new HashMap<Integer, View>();
            }
            // Replaces any product passed in the intent. The watcher above reads the field, so it
            // follows the new object.
            this.product = new ProductTemplate();
            product.setImageName("");
            partItemArray = new SparseArray<PartItem>();
            // Add mode starts with one blank row under key 0.
            addItem();
        } else if (operation.equals("edit")) {
            if (itemMap == null) {
                itemMap = new HashMap<Integer, View>();
            }
            partItemArray = new SparseArray<PartItem>();
            // Edit mode without a product extra shows an empty project with no rows.
            if (product == null) {
                product = new ProductTemplate();
                product.setImageName("");
            } else {
                // 设置ProductIcon和name
                projectName.setText(product.getProductName());
                setImageToIV(product.getImageName(), projectIcon);
                // 将数据库中的信息填充到项目中
                SettingDAO settingDao = new SettingDAO(this);
                PartTemplateDAO partDao = new PartTemplateDAO(this);
                List<PartTemplate> listPart = partDao.findAllByProductID(product
                        .getProductID());
                // addItem(PartTemplate) only builds the row view, so the matching PartItem, which
                // pairs the part with its stored Setting, is registered here under that row's key.
                // With three stored parts the keys are 0, 1 and 2.
                for (int i = 0; i < listPart.size(); i++) {
                    // 添加PartName到界面中
                    addItem(listPart.get(i));
                    // 此处key值要-1，因为在上面的addItem中key的值已经自增
                    int tempKey = key - 1;
                    // 组装setting信息
                    Setting setting = settingDao.findSetting(
                            product.getProductID(),
                            listPart.get(i).getPartID());
                    PartItem tPartItem = new PartItem(listPart.get(i), setting);
                    partItemArray.put(tempKey, tPartItem);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Save closes the page only after saveData succeeds. Remove acts only in edit mode.
        // Tapping the project icon sets currentPos to -1, so savePic stores the picture on
        // product.
        if (v == back) {
            this.finish();
        } else if (v == save) {
            if (this.saveData()) {
                showToast(); // 显示保存成功状态,只有保存成功才返回前一页面
                this.finish();
            }
        } else if (v == remove) {
            if ("edit".equals(operation)) {
                removeProject();
            }
        } else if (v == add) {
            addItem();
        } else if (v == projectIcon) {
            currentPos = -1;
            currentImageView = (ImageView) v;
            addPic();
        }
    }

    /***
     * 移除项目操作，包括DAO的操作
     ***/
    private void removeProject() {
        // Confirmation dialog. The rows are deleted and the page closes only on OK; a touch
        // outside the dialog does not dismiss it.
        final Dialog myDialog = new Dialog(this, R.style.CustomDialog);
        myDialog.setContentView(R.layout.custom_confirm_dialog);
        TextView message = (TextView) myDialog
                .findViewById(R.id.dialog_message);
        message.setText(R.string.remove_tips);
        Button cancelBt = (Button) myDialog.findViewById(R.id.dialog_button_cancel);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });
        Button okBt = (Button) myDialog.findViewById(R.id.dialog_button_ok);
        okBt.setSelected(true);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
                removeFromDB();
                finish();
            }
        });

        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

    /**
     * 移除项目 1). 移除setting表中数据 2). 移除part表中数据 3). 移除product表中数据
     */
    private void removeFromDB() {
        SettingDAO settingDao = new SettingDAO(this);
        PartTemplateDAO partDao = new PartTemplateDAO(this);
        ProductTemplateDAO productDao = new ProductTemplateDAO(this);
        // Walks every PartItem, including rows removed on screen that are still kept with flag 1.
        // A part whose Setting is null or carries -1 for the product or part id is skipped. Parts
        // are deleted using the part id stored in their Setting.
        for (int i = 0; i < partItemArray.size(); i++) {
            Setting s = partItemArray.valueAt(i).getSetting();
            if (s == null || -1 == s.getPartID() || -1 == s.getProductID()) {
                continue;
            }
            settingDao.deleteSetting(s.getSettingID());
            partDao.deletePartTemplate(s.getPartID());
        }
        // The product row is deleted last, after its settings and parts.
        productDao.deleteProductTemplate(product.getProductID());
    }

    // 本地图片选择
    private void addPic() {
        // Uses the Chinese labels only when the locale string is exactly "zh-CN" and English
        // otherwise. The caller has already set currentPos and currentImageView, and savePic later
        // reads them to know where the image belongs.
        String[] title = new String[3];
        final String[] name = {"拍照", "相册", "取消"};
        final String[] nameEn = {"Camera", "Album", "Cancel"};
        if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
            for (int i = 0; i < 3; i++) {
                title[i] = name[i];
            }
        } else {
            for (int i = 0; i < 3; i++) {
                title[i] = nameEn[i];
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The camera and album results come back through onActivityResult.
                        PhotoUtil.takePhotoByCamera(ModeEquipmentOpActivity.this);
                        break;
                    case 1:
                        PhotoUtil.choesePhoto(ModeEquipmentOpActivity.this);
                        break;
                    case 2:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 保存数据
     */
    private boolean saveData() {
        // Collecting first puts mode and the timestamp on product before validation and writing.
        // The method returns false when validation fails (with a toast) or when operateDB refuses
        // a duplicate name.
        this.collectProduct(); // 收集页面数据
        String msg = this.checkAvailability(); // 检测一些必要的条件
        boolean bRet;
        if (msg == null) {
            bRet = this.operateDB(); // 更新数据
        } else {
            this.showToast(msg);
            bRet = false;
        }
        return bRet;
    }

    /**
     * 收集页面数据,此函数调用结束后，product中数据便获得了
     */
    private void collectProduct() {
        // Timestamp in local time, in the pattern year-month-day hours:minutes:seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = format.format(new Date());
        if (product == null) {
            product = new ProductTemplate();
        }
        // 这里的项目名称和步骤都在onTextChanged中设置
        product.setProductMode(this.mode);
        product.setLastUpdate(now);
    }

    /**
     * 显示提示信息
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, 1000).show();
    }

    /**
     * 对数据库操作
     */
    private boolean operateDB() {
        /**
         * 流程为 1.检查product表中是否已有该记录 2.更新part表 3.更新setting表
         */
        // 实例化ProductDao对象，操作数据库
        ProductTemplateDAO proDao = new ProductTemplateDAO(this);
        PartTemplateDAO ptDao = new PartTemplateDAO(this);
        SettingDAO sDao = new SettingDAO(this);
        // 如果是add模式，则需要检查是否存在同名数据
        if ("add".equals(operation)) {
            // 如果Product中已经有此项目，返回false并提示用户
            if (proDao.findProductByName(product.getProductName(), "" + mode)) {
                UIUtil.showToast(this, getResources().getString(R.string.record_name_exist));
                return false;
            }
            long proId = proDao.insertProductTemplate(product);
            // 操作part表
            PartTemplate partTemp; // 零件对象
            Setting settingTemp; // 每个零件信息设置
            // In add mode every PartItem must still have flag 0; any other flag stops the save
            // with an Error.
            for (int i = 0; i < partItemArray.size(); i++) {
                if (partItemArray.valueAt(i).getFlag() != 0) {
                    throw new Error("the state of object is wrong!");
                }
                partTemp = partItemArray.valueAt(i).getPart();
                // 向PartTemplate表中插入对象
                partTemp.setProductID(proId);
                long partId = ptDao.insertPartTemplate(partTemp);
                // Looks up the same PartItem as valueAt(i).
                settingTemp = partItemArray.get(partItemArray.keyAt(i)).getSetting();
                if (settingTemp == null) {
                    // checkAvailability rejects a null Setting beforehand for any row whose part
                    // is not null.
                    throw new NullPointerException("from[ModeEquipmentOpActivity]: the settingTemp is null");
                }
                settingTemp.setProductID(proId);
                settingTemp.setPartID(partId);
                // 向Setting表中插入对象
                sDao.insertSetting(settingTemp);
            }
        } else if ("edit".equals(operation)) { // 如果是edit模式，根据每个零件的flag标志处理DB
            // In edit mode the product is updated first. Then flag 0 items are inserted, flag 1
            // items are deleted, and flag 2 items are updated; any other flag is ignored. An id of
            // -1 means there is no stored row, so the delete or update for it is skipped.
            proDao.updateProductTemplate(product);
            // 若DB中无此记录,则向DB中插入；若DB中有此记录，则判断flag标志，执行删除或者更新操作
            for (int i = 0; i < partItemArray.size(); i++) {
                PartItem partItemTemp = partItemArray.valueAt(i);
                PartTemplate part = partItemTemp.getPart();
                Setting s = partItemTemp.getSetting();
                int flag = partItemTemp.getFlag();
                if (flag == 0) { // DB中无此数据，需插入
                    part.setProductID(product.getProductID());
                    long partID = ptDao.insertPartTemplate(part); // 先插入part,再获得其ID
                    s.setProductID(product.getProductID());
                    s.setPartID(partID);
                    sDao.insertSetting(s);
                } else if (flag == 1) { // DB中有此数据，则删除part,setting
                    if (s.getSettingID() != -1) {
                        sDao.deleteSetting(s.getSettingID());
                    }
                    if (part.getPartID() != -1) {
                        ptDao.deletePartTemplate(part.getPartID());
                    }
                } else if (flag == 2) { // DB中有此数据,更新之
                    if (s.getSettingID() != -1) {
                        sDao.updateSetting(s);
                    }
                    if (part.getPartID() != -1) {
                        ptDao.updatePartTemplate(part);
                    }
                }
            }
        }
        // Reached after any writes; the values returned by the DAO calls are not checked.
        return true;
    }

    /**
     * 检查输入的条件是否充足
     *
     * @return 提示信息，条件充足时为null
     */
    private String checkAvailability() {
        String msg = null;
        // 检查Product的合法性
        if ("".equals(product.getProductName()) || product.getProductName() == null) {
            msg = getResources().getString(R.string.project_name_tips);
            return msg;
        }
        // 检查part是否合法
        for (int i = 0; i < partItemArray.size(); i++) {
            PartTemplate partTemp = partItemArray.valueAt(i).getPart();
            // 需对setting信息做检查
            if (partTemp != null) {
                if ("".equals(partTemp.getPartName()) || partTemp.getPartName() == null) {
                    msg = getResources().getString(R.string.part_name_tips);
                    return msg;
                }
                // 保存的时候每个part对应的setting信息必须填充,否则给出提示
                if (partItemArray.get(partItemArray.keyAt(i)).getSetting() == null) {
                    // The message is the resource text followed by the part name and a closing
                    // quote.
                    msg = getResources().getString(R.string.setting_tips) + partTemp.getPartName() + "'";
                    return msg;
                }
            }
        }
        return msg;
    }

    /**
     * 显示提示框
     */
    private void showToast() {
        Toast.makeText(this, getResources().getString(R.string.save_success),
                1000).show();
    }


    /**
     * 显示删除按钮的位置
     */
    public void showRemove() {
        for (Map.Entry<Integer, View> ent : itemMap.entrySet()) {
            ent.getValue().findViewById(stepRemoveR).setVisibility(View.VISIBLE);
        }
        isShowDelFlag = true;
    }

    /**
     * 隐藏删除按钮
     */
    private void hideRemove() {
        for (Map.Entry<Integer, View> ent : itemMap.entrySet()) {
            ent.getValue().findViewById(stepRemoveR).setVisibility(View.GONE);
        }
        isShowDelFlag = false;
    }

    /**
     * 判断当前显示状态
     */
    private void isShow() {
        // Example: with one row the remove icon stays hidden, so the last row cannot be removed;
        // adding a second row shows the icons on both rows.
        if (itemMap.size() > 1) {
            this.showRemove();
        } else {
            this.hideRemove();
        }
    }

    /**
     * 根据已有的零件模板添加条目
     */
    public void addItem(PartTemplate obj) {
        // Used for stored parts. It does not create a PartItem or scroll; the caller registers the
        // PartItem under key - 1 after this returns.
        if (itemMap == null) {
            itemMap = new HashMap<Integer, View>();
        }
        View v = LayoutInflater.from(this).inflate(R.layout.mode_equipment_add_item, null);
        v.setTag(key); // 设置v的tag值
        // 取出对应的组件
        // 圆角imageview
        RoundAngleImageView tmpRound = (RoundAngleImageView) v.findViewById(stepIconR);
        // 设置视图
        RelativeLayout tmpSettings = (RelativeLayout) v.findViewById(stepSettingsR);
        EditText tmpName = (EditText) v.findViewById(stepNameR);
        ImageView tmpRemove = (ImageView) v.findViewById(stepRemoveR);
        // This is the same view as tmpRound, looked up with the same id.
        ImageView tmpPartIcon = (ImageView) v.findViewById(stepIconR);

        // 设置名称
        tmpName.setText(obj.getPartName());
        // 设置图片
        setImageToIV(obj.getImageName(), tmpPartIcon);
        // 监听名称文本框
        tmpName.addTextChangedListener(new EditTextWatcher(key));
        // 监听圆角头像
        tmpRound.setOnClickListener(new RoundImageOnClickListener(key));
        // 监听Setting信息
        tmpSettings.setOnClickListener(new SettingsOnClickListener(key));
        // 监听移除按钮
        tmpRemove.setOnClickListener(new RemoveOnClickListener(key));
        // 将添加的view动态添加到content中
        aea_content.addView(v);
        itemMap.put(key, v);// 将添加的条目view存入map集中
        // Incremented only after the map entry is stored, so the row just added sits at key - 1.
        key++; // key是全局的
        // 判断当前显示状态
        this.isShow();
    }

    /**
     * A null or empty name shows the add-image placeholder; otherwise the image is loaded at len ×
     * len pixels.
     */
    private void setImageToIV(String imageName, ImageView iv) {
        if (imageName != null && !"".equals(imageName)) {
            lccalLoader.DisplayImage(imageName, len, len, iv);
        } else {
            iv.setImageResource(R.drawable.image_add);
        }
    }

    /**
     * 添加空白条目的方法，每个条目以key值区分
     */
    public void addItem() {
        // Blank row. The view, the map entry and a new PartItem all share the current key before
        // key is incremented.
        if (itemMap == null) {
            itemMap = new HashMap<Integer, View>();
        }
        View v = LayoutInflater.from(this).inflate(R.layout.mode_equipment_add_item, null);
        v.setTag(key); // 设置v的tag值
        // 取出对应的组件
        // 圆角imageview
        RoundAngleImageView tmpRound = (RoundAngleImageView) v.findViewById(stepIconR);
        // 设置视图
        RelativeLayout tmpSettings = (RelativeLayout) v.findViewById(stepSettingsR);
        EditText tmpName = (EditText) v.findViewById(stepNameR);
        ImageView tmpRemove = (ImageView) v.findViewById(stepRemoveR);

        // 监听名称文本框
        tmpName.addTextChangedListener(new EditTextWatcher(key));
        // 监听圆角头像
        tmpRound.setOnClickListener(new RoundImageOnClickListener(key));
        // 监听Setting信息
        tmpSettings.setOnClickListener(new SettingsOnClickListener(key));
        // 监听移除按钮
        tmpRemove.setOnClickListener(new RemoveOnClickListener(key));

        // 将添加的view动态添加到content中
        aea_content.addView(v);
        // 将添加的条目view存入map集中
        itemMap.put(key, v);
        // 将添加的条目写入数组集中
        partItemArray.put(key, new PartItem(this));

        key++; // key是全局的
        // 判断当前显示状态
        this.isShow();

        this.scrollToBottom();
    }

    /**
     * 将容器滚动到最底部
     */
    private void scrollToBottom() {
        // Posts the scroll 100 ms later, after the new row has been laid out, so fullScroll
        // reaches the real bottom.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                aea_scrollview.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * 重写方法: 1). 获得从摄像机，相册中返回的内容后，将其设置到正确的位置 2). 从设置界面获得setting信息，将其保存到对应条目中
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and super.onActivityResult is called only in that
        // case. Codes 1 and 3 store the saved photo, and code 2 sends the picked image to
        // cropping.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    savePic();
                    break;
                case 2:
                    if (resultCode == RESULT_OK && data.getData() != null) { // 在这里 选择图片成功了
                        PhotoUtil.cropPhoto(this, data.getData());
                    }
                    break;
                case 3:
                    savePic();
                    break;
                case EQUIPMENT_ADD_REQUEST_CODE: // 来自设置界面的返回信息
                    if (resultCode == RESULT_OK) {
                        // Position defaults to 0. The result is applied only when its category
                        // matches this page's category and the position is not -1; it replaces the
                        // Setting of the row with that key.
                        int pos = data.getIntExtra("position", 0);
                        String mode = data.getStringExtra("category");
                        Setting setting = (Setting) data.getSerializableExtra("setting");
                        if (modeCategory.equals(mode) && pos != -1) {
                            partItemArray.get(pos).setSetting(setting);
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void savePic() {
        // 拍照成功后，需要将获取的图片路径设置到对应item中
        File photoFile = PhotoUtil.getSaveFile(this);
        File renameFile = new File(PhotoUtil.getPhotoPath(this),
                System.currentTimeMillis() + "_pic");
        photoFile.renameTo(renameFile);
        imagePath = new String(renameFile.getPath());

        int len = AndroidUtil.dpToPx(60, this);
        lccalLoader.DisplayImage(imagePath, len, len, currentImageView);
        // 需要将该图片放置到适当的地方
        if (currentPos != -1) { // 表示是对part的图标进行操作
            // 设置项目的步骤图标
            partItemArray.get(currentPos).getPart().setImageName(imagePath);
        } else { // 对项目的圆形图标操作
            // 设置项目的圆形图标
            product.setImageName(imagePath);
        }
    }


    /* ------------局部类------------ */
    /**
     * 圆角头像点击监听器
     */
    private class RoundImageOnClickListener implements View.OnClickListener {
        /** 头像点击事件所关联的Step数据 */
        private int _pos = 0;

        /**
         * Remembers the row key so a click can tell savePic which part gets the picture.
         */
        public RoundImageOnClickListener(int pos) {
            _pos = pos;
        }

        @Override
        public void onClick(View v) {
            currentPos = _pos;
            currentImageView = (ImageView) v;
            addPic();
        }
    }

    /**
     * Setting信息监听器 在此界面中，存在着自己的一套规则，如果是增加，则整个测量项目信息写入PartItem对象中
     */
    private class SettingsOnClickListener implements View.OnClickListener {
        private int _pos = 0;

        public SettingsOnClickListener(int pos) {
            _pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Sends the row key, the category and the row's current Setting; onActivityResult
            // reads back the same extras when ModeSettingsActivity returns.
            Intent intent = new Intent();
            // 在此界面需要用到的数据
            intent.putExtra("position", _pos);
            intent.putExtra("category", modeCategory); // 设置模式
            intent.putExtra("setting", partItemArray.get(_pos).getSetting());
            intent.setClass(ModeEquipmentOpActivity.this, ModeSettingsActivity.class);
            startActivityForResult(intent, EQUIPMENT_ADD_REQUEST_CODE);
        }
    }

    /**
     * Remove方法点击监听器
     */
    private class RemoveOnClickListener implements View.OnClickListener {
        private int _pos = 0;

        public RemoveOnClickListener(int pos) {
            _pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Removes the row's view and its map entry first. A PartItem with flag 0 is then
            // dropped entirely, while any other PartItem is marked with flag 1, so a stored part
            // removed from the list is deleted by operateDB on save.
            View itemView = itemMap.get(_pos);
            aea_content.removeView(itemView);
            // 从map中移除view
            itemMap.remove(_pos);

            if (itemMap.size() < 1) {
                isShowDelFlag = false;
            }

            // 新增的条目直接移除，否则标记为删除
            if (partItemArray.get(_pos).getFlag() == 0) {
                partItemArray.remove(_pos);
            } else {
                partItemArray.get(_pos).setFlag(1);
            }

            // 判断当前显示状态
            isShow();
        }
    }

    private class EditTextWatcher implements TextWatcher {
        private int _pos = -1;

        public EditTextWatcher(int pos) {
            _pos = pos;
        }

        /**
         * Writes each finished edit into the part of this row's key.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 修改名字，在partItemArray作相应修改
            partItemArray.get(_pos).getPart().setPartName(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

}
