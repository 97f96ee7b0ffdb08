/*
 * Contact picker that lists the phone's contacts grouped by pinyin initial, with a letter bar that
 * jumps to each group. initData first calls queryDatas with the empty list from getContacts, which
 * creates the adapter, then loadContacts reads the contacts on a worker thread. The worker bundles
 * the results into a Message for handler, which passes them to queryDatas on the main thread.
 * queryDatas stores the list in the application-wide map, reads it back, assigns sort letters and
 * refreshes the adapter. Tapping a contact whose cleaned number passes the mobile check returns it
 * under RESULT_CONTACT and closes.
 */
package com.selviro.small.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.OxbixApplication;
import com.selviro.small.R;
import com.selviro.small.adapter.MyMessageAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.list.CharacterParser;
import com.selviro.small.list.CollectionUtilsContact;
import com.selviro.small.list.Contact;
import com.selviro.small.list.ContactAdapter;
import com.selviro.small.list.MyLetterView;
import com.selviro.small.list.PinyinComparatorContact;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.UtilsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseAdapterActivity implements View.OnClickListener
{
	/**
	 * Created on the first queryDatas call and bound to contacts; later calls only notify it.
	 */
	private ContactAdapter contactAdapter;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.list_contacts)
	private ListView list_contacts;
	@ViewInject(R.id.right_letter)
	private MyLetterView right_letter;
	private MyMessageAdapter adapter;
	private List<String> dataList;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * The list the adapter displays; filledDatas appends to it and sorts it in place.
	 */
	List<Contact> contacts;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparatorContact pinyinComparator;
	/**
	 * A Handler created while the activity is constructed attaches to the main looper, so
	 * handleMessage runs on the UI thread and can touch the adapter and list.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The "list" key must match the one loadContacts puts into the bundle.
			ArrayList<Contact> list = msg.getData().getParcelableArrayList("list");
			queryDatas(list);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_my_contact);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByID()
	{
		ViewUtils.inject(this);
	}
	
	@Override
	public void initData()
	{
		((TextView) findViewById(R.id.title_tv)).setText(R.string.contact_text);
		contacts = new ArrayList<>();
		pinyinComparator = new PinyinComparatorContact();
		characterParser = CharacterParser.getInstance();
		queryDatas(getContacts());
		loadContacts();
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}
	
	private void queryDatas(List<Contact> contact)
	{
		// The list is stored in the application-wide map and then read back from it, so what is
		// shown is whatever that map holds.
		OxbixApplication.getApplication().setContactList(CollectionUtilsContact.list2map(contact));
		Map<String, Contact> contactMap = OxbixApplication.getApplication().getContactList();
		filledDatas(CollectionUtilsContact.map2list(contactMap));// 根据a-z进行排序源数据
		// The first call, from initData, creates the adapter; the later call from the handler
		// reuses it.
		if (contactAdapter == null)
		{
			contactAdapter = new ContactAdapter(this, contacts);
			list_contacts.setAdapter(contactAdapter);
		}
		else
		{
			contactAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setListener()
	{
		ll_title_left.setOnClickListener(this);
		list_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Object ob = parent.getAdapter().getItem(position);
				if (ob instanceof Contact)
				{
					Contact contact = (Contact) ob;
					// The number is normalised before checking: "+86 138-0013-8000" becomes "
					// 138-0013-8000" and then "13800138000".
					String number = contact.getNumber().replace("+86", "").replaceAll("[^0-9]", "");
					if (UtilsTools.isMobileNO(number))
					{
						Intent intent = new Intent();
						intent.putExtra("number", number);
						// The cleaned number goes back to the caller in the "number" extra.
						setResult(RunActivityResult.RESULT_CONTACT, intent);
						finish();
					}
					else
					{
						// Numbers that fail the mobile check only show a toast, and the picker
						// stays open.
						Toast.makeText(ContactActivity.this, R.string.toast_config_phone_text, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_title_left:
				finish();
				break;
			
			default:
				break;
		}
	}
	
	private void filledDatas(List<Contact> contactList)
	{
		for (int i = 0; i < contactList.size(); i++)
		{
			// 汉字转换成拼音
			Contact sortModel = contactList.get(i);
			// The sort letter comes from the first character of the name's pinyin, so an empty
			// pinyin string cannot be handled here.
			String pinyin = characterParser.getSelling(contactList.get(i).getUserName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]"))
			{
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				sortModel.setSortLetters("#");
			}
			contacts.add(sortModel);
		}
		// 根据a-z进行排序
		Collections.sort(contacts, pinyinComparator);
	}
	
	private List<Contact> getContacts()
	{
		// Always empty, so the first queryDatas call only sets up the adapter before the real data
		// arrives.
		List<Contact> list = new ArrayList<>();
		
		return list;
	}
	
	private void loadContacts()
	{
		// The contacts provider is queried off the main thread; the results reach the UI only
		// through handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Cursor phoneCursor = null;
				try
				{
					ContentResolver resolver = getContentResolver();
					// 获取通信录数据
					phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]
					{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY },
							null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
					
					// A null cursor or zero rows takes the toast branch, which is posted to the UI
					// thread.
					if (phoneCursor != null && phoneCursor.getCount() != 0)
					{
						int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						if (phoneCursor.getCount() > 0)
						{
							ArrayList<Contact> list = new ArrayList<Contact>();
							while (phoneCursor.moveToNext())
							{
								String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
								// Rows without a number are skipped, so a contact can be missing
								// from the list.
								if (TextUtils.isEmpty(phoneNumber))
									continue;
								String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
								Contact con = null;
								// A contact without a display name uses its number as the name.
								if (StringUtils.isEmpty(contactName))
								{
									con = new Contact(phoneNumber, phoneNumber);
								}
								else
								{
									con = new Contact(contactName, phoneNumber);
								}
								LogUtils.e("contactName" + contactName + "phoneNumber" + phoneNumber);
								
								list.add(con);
							}
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("list", list);
							msg.setData(bundle);
							// Hands the list to the main thread, where handleMessage passes it to
							// queryDatas.
							handler.sendMessage(msg);
						}
					}
					else
					{
						// Toasts must be shown on the UI thread
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(ContactActivity.this, "No Contacts", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e)
				{
					// Any error while querying is only logged; no list is delivered, and the
					// finally block still closes the cursor.
					Log.e("xbc", "" + e.getLocalizedMessage());
				} finally
				{
					if (phoneCursor != null)
						phoneCursor.close();
				}
			}
		}).start();
	}
	
	private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// 该字母首次出现的位置
			int position = contactAdapter.getPositionForSection(s.charAt(0));
			if (position != -1)
			{
				list_contacts.setSelection(position);
			}
		}
	}
	
}
