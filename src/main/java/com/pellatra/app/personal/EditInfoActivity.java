/*
 * Lets the user edit a profile: nickname, sex, signature, description and province/city. onCreate
 * fires two requests: "init" fills the fields from the logged-in user, and "address" caches the
 * province/city tree in a private XML file. Both replies reach httpCallBack, which dispatches on
 * the tag. Signature, description and address are edited on other screens started for result, and
 * onActivityResult copies their answers back while keeping provinceId and cityId in step with the
 * address text. The save button posts the nickname, a sex code and, when a city is known, the
 * region ids. On success it closes with RESULT_OK.
 */
package com.pellatra.app.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.R;
import com.pellatra.app.activity.CityActivity;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.ProvinceCity;
import com.pellatra.app.bean.User;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class EditInfoActivity extends HeaderBar implements HttpRequestCallBack {
	private EditText nickName;
	private TextView sex;
	private TextView signature;
	protected PopupWindow pop;
	private TextView address;
	private TextView desc;
	
	/**
	 * Numeric ids of the current region. They are set from the user record on "init" or from the
	 * city picker, and the save request includes them only when cityId is above zero.
	 */
	private int provinceId;
	private int cityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinfo);
		init();
		((TextView) findViewById(R.id.title))
				.setText(R.string.editInfo);
		leftAreaSetShow("true");
		rightAreaSetShow("true");
		rightAreaSet(1, R.string.save);
		// 给所要用到的参数赋值
		nickName = findViewById(R.id.edit_nickname);
		sex = findViewById(R.id.edit_sex);
		signature = findViewById(R.id.edit_signature);
		address = findViewById(R.id.edit_address);
		desc = findViewById(R.id.edit_desc);
		// 设置点击事件
		editInfoOnClick();
		// 用户登录初始化数据
		WebUtils web = new WebUtils(this, "init");
		web.execute(new String[] { "http://app.artshop.example/user/user/getLoginUser.htm", "GET" });
		//地址初始化
		WebUtils webAddress = new WebUtils(this,"address");
		webAddress.execute(new String[]{"http://app.artshop.example/getProvinceCity.htm","GET"});
		
		
		
	}

	private void editInfoOnClick() {
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳向city控制器
				Intent intentAddress = new Intent();
				intentAddress.setClass(EditInfoActivity.this, CityActivity.class);
				// The current ids go over as strings, "0" when nothing has been loaded or picked
				// yet.
				intentAddress.putExtra("provinceId", String.valueOf(provinceId));
				intentAddress.putExtra("cityId", String.valueOf(cityId));
				startActivityForResult(intentAddress, 200);
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		caozuo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebUtils web = new WebUtils(EditInfoActivity.this, "caozuo");
				StringBuffer data = new StringBuffer();

				String nick = nickName.getText().toString();
				// A blank nickname passes this check and is sent as an empty value. Only a
				// non-blank nickname longer than 20 characters is rejected, and then no request is
				// made.
				if (StringUtils.isNotBlank(nick) && nick.length() > 20) {
					alert("用户昵称不能超过20字");
				} else {
					data.append("userNick=" + nick);
					// Sex is encoded from the displayed label: "男" gives 1, "女" gives 2, and
					// anything else, such as "未知", gives 0.
					int sexValue = 0;

					String sexText = sex.getText().toString();
					if ("男".equals(sexText)) {
						sexValue = 1;
					}
					if ("女".equals(sexText)) {
						sexValue = 2;
					}
					data.append("&sex=" + sexValue);
					// Example: nick "Ann", sex "女" and cityId 0 give the body
					// "userNick=Ann&sex=2". With cityId 12 and provinceId 3 the body becomes
					// "userNick=Ann&sex=2&cityId=12&provinceId=3".
					if(cityId>0){
						data.append("&cityId=" + cityId);
						data.append("&provinceId=" + provinceId);
					}
					
					web.execute(new String[] { "http://app.artshop.example/user/user/updateUserInfo.htm", "POST", data.toString() });
				}
			}
		});
		sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出窗口
				showPop(v);
			}
		});
		signature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditInfoActivity.this, ResultActivity.class);
				intent.putExtra("title", "个性签名");
				intent.putExtra("text", signature.getText());
				intent.putExtra("classUrl", "com.pellatra.app.personal.EditInfoActivity");
				intent.putExtra("type", "signature");
				// Request code 2 marks the signature editor and code 1 the description editor;
				// onActivityResult uses these codes to pick the field to update.
				startActivityForResult(intent, 2);
			}
		});
		desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditInfoActivity.this, ResultActivity.class);
				intent.putExtra("title", "个人简介");
				intent.putExtra("text", desc.getText());
				intent.putExtra("classUrl", "com.pellatra.app.personal.EditInfoActivity");
				intent.putExtra("type", "des");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		// Result code 500 is accepted alongside RESULT_OK; any other code, including a cancel,
		// leaves the fields unchanged.
		if (resultCode == RESULT_OK || resultCode == 500) {
			bundle = data.getExtras();
			if (requestCode == 2) {
				String content = bundle.getString("content");
				signature.setText(content);
			}
			if (requestCode == 1) {
				String content = bundle.getString("content");
				desc.setText(content);
			}
			if (requestCode == 200) {
				String proviceName = bundle.getString("proviceName");
				String proviceCode = bundle.getString("proviceCode");
				// The codes come back as strings and are parsed here, so a non-numeric code throws
				// NumberFormatException before the address text is updated.
				provinceId = Integer.parseInt(proviceCode);
				String cityName = bundle.getString("cityName");
				String cityCode = bundle.getString("cityCode");
				cityId = Integer.parseInt(cityCode);
				
				// Province and city names are joined with no separator, and a null province name
				// shows up as the text "null".
				address.setText(new StringBuilder(String.valueOf(proviceName)).append(cityName).toString());
			}
		}
	}

	public void showPop(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_info_sex, null);
		// The popup covers the whole screen and takes focus, so a tap on its background view or on
		// cancel closes it without changing the choice.
		pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 50);
		// 显示PopupWindow
		pop.showAsDropDown(v); // 弹窗位置设置
		TextView cancel = view.findViewById(R.id.cancel_id);
		final TextView man = view.findViewById(R.id.sex_man_id);
		final TextView madam = view.findViewById(R.id.sex_madam_id);
		LinearLayout viewBgId = view.findViewById(R.id.view_bg_id);

		// The current choice is highlighted by comparing the displayed sex text with each option's
		// label; "未知" matches neither, so nothing is highlighted.
		if (sex.getText().equals(man.getText())) {
			man.setTextColor(getResources().getColor(R.color.but));
		} else if (sex.getText().equals(madam.getText())) {
			madam.setTextColor(getResources().getColor(R.color.but));
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		madam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an option only changes the label; the numeric sex code is worked out
				// from it when saving.
				pop.dismiss();
				sex.setText(madam.getText());
			}
		});
		man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				sex.setText(man.getText());
			}
		});
		viewBgId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	@Override
	public void httpCallBack(String result, String whichRequest) {
		// 初始化数据
		if ("init".endsWith(whichRequest)) {
			// Fills the form from the logged-in user; sex 1 shows "男", 2 shows "女", and any other
			// value shows "未知".
			JsonResponse<User> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<User>>() {
			}.getType());
			if (jsonResponse.isSuccess()) {
				User user = jsonResponse.getResult();

				nickName.setText(user.getUserNick());
				int sexValue = user.getSex();
				String sexDesc = "未知";
				if (1 == sexValue) {
					sexDesc = "男";
				}
				if (2 == sexValue) {
					sexDesc = "女";
				}
				sex.setText(sexDesc);
				signature.setText(user.getSignature());
				desc.setText(user.getDes());
				address.setText(user.getProvinceCityName());
				// These ids stand behind the address text, so a save without opening the picker
				// still sends the stored region when cityId is positive.
				provinceId  = user.getProvinceId();
				cityId  = user.getCityId();
			}
		}
		// On success the screen closes with RESULT_OK. On failure the server's error message is
		// shown and the screen stays open for another try.
		if ("caozuo".equals(whichRequest)) {
			JsonResponse<String> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, null);
			if (jsonResponse.isSuccess()) {
				ToastUtils.show(this, "保存成功");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils.show(this, jsonResponse.getErrorMessage());
			}
		}
		if ("address".equals(whichRequest)) {
			JsonResponse<ProvinceCity> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<ProvinceCity>>() {
			}.getType());
			if(jsonResponse.isSuccess()){
				// Writes the tree to private storage and replaces any earlier copy.
				// Try-with-resources closes the stream even if serializing fails, and any
				// exception is only printed.
				try (FileOutputStream out = openFileOutput("province_data.xml", MODE_PRIVATE)) {
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(out, "UTF-8");
					serializer.startDocument("UTF-8", true);
					serializer.startTag("", "root");
					List<ProvinceCity> list = jsonResponse.getList();
					// Produces root, then one province element per entry with name and code
					// attributes, each holding city elements with the same attributes. A province
					// whose city list is null or empty gets no city children.
					for(ProvinceCity province : list){
						serializer.startTag("", "province");
						serializer.attribute("", "name", province.getName());
						serializer.attribute("", "code", String.valueOf(province.getId()));
						
						List<ProvinceCity> cityList = province.getCityList();
						if(cityList!=null && cityList.size()>0){
							for(ProvinceCity city : cityList){
								serializer.startTag("", "city");
								serializer.attribute("", "name", city.getName());
								serializer.attribute("", "code", String.valueOf(city.getId()));
								serializer.endTag("", "city");
							}
						}
						serializer.endTag("", "province");
					}
					
					serializer.endTag("", "root");
					serializer.endDocument();
					
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the cached XML back in chunks of up to 1 MiB and prints it as text in the platform
	 * default charset. It throws if the file has not been written yet.
	 */
	public void read() throws Exception{
		FileInputStream in = openFileInput("province_data.xml");
		byte[] buff = new byte[1024*1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while(true){
			int count = in.read(buff);
			if(count == -1)break;
			out.write(buff, 0, count);
		}
		System.out.println(new String(out.toByteArray()));
	}
}
