/*
 * Shows another user's profile page, chosen by the "owner" extra, with a five-tile grid,
 * friendship-dependent buttons and an add-friend dialog. onCreate wires the views, builds the
 * tiles and inflates the dialog's content once, then starts FetchPerson. FetchPerson runs two
 * requests on a background thread: it loads and parses the profile into thePerson, then checks
 * friendship. Results return as numeric codes passed to sendMsg, and these match the cases of the
 * handler built in createHandle, which updates the views. Grid clicks, the add-friend button and
 * sending a message only act once thePerson is non-null.
 */
package com.pelnevio.zone.otherperson;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewUser;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.datamodel.SpaceBean;
import com.pelnevio.zone.friend.ChatContentActivity;
import com.pelnevio.zone.latest.ChangeActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.personalcenter.PhotoGridActivity;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings(value = {"null"})
public class NewOtherPersonCenter extends NewBaseActivity {
	// Target user's id, sent as "targetId" in every request; if the extras exist but lack "owner",
	// getString leaves this null, which the add-friend send button checks for.
	private String owner = "";
	// Stays null until parsePerson gets a reply with at least two fields, and is nulled again in
	// onDestroy; it gates every action that needs profile data.
	private Person thePerson = null;
	private ImageView imgHead = null;
	private TextView txtNickname = null;
	private TextView txtAddress = null;
	// Non-null only while a fetch runs, so async_start ignores refresh taps until onPostExecute or
	// onDestroy clears it.
	private FetchPerson fp = null;
	private ImageView cameraImg;

	// Inflated once in onCreate and reused as the dialog body; its head image and nickname are
	// filled in by handler case 101.
	private View addFriendView = null;
	protected ImageView headImage = null;
	protected TextView nickNametxt = null;
	protected TextView reviewtxt = null;
	private EditText testContentEdt = null;
	private Button send_friend_btn = null;
	private Button cancel_add_btn = null;

	// Id passed to showDialog and matched in onCreateDialog.
	private final int AFRIEND_DIALOG_ID = 1440;
	private LayoutInflater factory = null;
	private AlertDialog addDialog = null;
	/** 返回键按钮 */
	private ImageView returnImg;
	/** 发送消息按钮 */
	private TextView btnSendMsg;
	private TextView btnAddFriend;

	// Written by the add-friend worker thread and only read there.
	private String result = "";
	private String addfriendUrl = "";
	protected MyImageLoader loader;
	private GridView gvView = null;
	// Holds exactly five tiles in the order set by init; a tile's position is what toStart
	// switches on.
	private ArrayList<SpaceBean> beanList1 = new ArrayList<SpaceBean>();
	private SpaceAdapter adapter = null;
	// Shared across getView calls and reassigned on each one, so it only holds the row being
	// bound.
	private ItemHolder holder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView, and its layout set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.other_space_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout); // 自定制标题导入
		super.baseContext = this;
		this.filesDir = this.getFilesDir();
		// Handler must exist before async_start at the end of onCreate, because the fetch posts
		// its results through it.
		this.createHandle();

		gvView = (GridView) this.findViewById(R.id.list_space);
		// Fills beanList1 before the adapter is created, so the first layout already shows all
		// five tiles.
		init();

		this.txtAddress = (TextView) this.findViewById(R.id.txt_address);
		this.addfriendUrl = this.getString(R.string.addFriendUrl);
		cameraImg = (ImageView) this.findViewById(R.id.btn_refresh);
		cameraImg.setVisibility(android.view.View.VISIBLE);
		cameraImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sv) {
				// Reuses the refresh icon to reload the profile; does nothing while a fetch is
				// still running.
				NewOtherPersonCenter.this.async_start();
			}
		});
		this.returnImg = (ImageView) this.findViewById(R.id.img_return);
		this.returnImg.setVisibility(android.view.View.VISIBLE);
		this.returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sv) {
				NewOtherPersonCenter.this.finish();
			}
		});

		Intent dataIntent = this.getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				this.owner = ddBund.getString("owner");
			} // End If
		} // End If

		adapter = new SpaceAdapter(this);
		gvView.setAdapter(adapter);
		gvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView,
					int position, long id) {
				NewOtherPersonCenter.this.toStart(position);
			}// End onItemClick
		});// End setOnItemClickListener

		this.imgHead = (ImageView) this.findViewById(R.id.img_head);
		this.txtNickname = (TextView) this.findViewById(R.id.txt_nickname);

		this.btnSendMsg = (TextView) this.findViewById(R.id.btn_leavemsg);
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewOtherPersonCenter.this.sendMsg(110);
			}
		});

		this.btnAddFriend = (TextView) this.findViewById(R.id.btn_add_friend);
		btnAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog is only offered after the profile has loaded, since the dialog's head and
				// nickname come from thePerson.
				if (thePerson != null)
					NewOtherPersonCenter.this.showDialog(AFRIEND_DIALOG_ID);
			}// End Method
		});// End Listener

		factory = LayoutInflater.from(baseContext);
		addFriendView = factory.inflate(R.layout.addfriend_message, null);
		headImage = (ImageView) addFriendView.findViewById(R.id.img_head);
		nickNametxt = (TextView) addFriendView.findViewById(R.id.txt_nickname);
		reviewtxt = (TextView) addFriendView.findViewById(R.id.txt_union);
		testContentEdt = (EditText) addFriendView.findViewById(R.id.edit_message);
		send_friend_btn = (Button) addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no target user the dialog just closes and no request is made.
				if (owner == null || owner.trim().equals("")) {
					addDialog.dismiss();
				} else {
					String body = testContentEdt.getText().toString().trim();
					// Text is trimmed only for this emptiness check; the request below sends the
					// field's untrimmed text.
					if (body != null && !"".equals(body)) {
						progressDialog = new ProgressDialog(baseContext);
						progressDialog.setIndeterminate(false);
						progressDialog.setMessage(getString(R.string.circleTip));
						progressDialog.setCancelable(true);
						progressDialog.show();

						runnable = new Runnable() {
							public void run() {
								// Request is only sent for a logged-in user with a non-blank id;
								// otherwise nothing is sent and no result code is posted.
								if (LoginBusiness.getUser() != null && !LoginBusiness.getUser().getUserID().trim().equals("")) {
									NewNetHttpPost netPost = new NewNetHttpPost();
									netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
									netPost.addNameValuePair("targetId", owner);
									netPost.addNameValuePair("body",
											testContentEdt.getText().toString());
									netPost.setUrl(addfriendUrl);
									result = netPost
											.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data", false);
									// Reply mapping: "1" posts 12 (success toast), "406" posts 406
									// (no-permission toast), any other reply, null included, posts
									// 13 (failure toast).
									if ("1".equals(result)) {
										sendMsg(12);
									} else if ("406".equals(result)) {
										sendMsg(406);
									} else {
										sendMsg(13);
									}
								} // End If
							}// End run Method
						};// End Runnable Define

						// Dialog closes before the worker starts; clearing the field afterwards is
						// harmless because the Thread already holds the Runnable.
						addDialog.dismiss();
						dealThread = new Thread(runnable);
						dealThread.start();
						runnable = null;
					} else {
						Toast toast = Toast.makeText(NewOtherPersonCenter.this,
								getString(R.string.nullNews), 200);
						toast.show();
					}
				} // End !=null
			}// End OnCLick
		});// End Listener

		this.cancel_add_btn = (Button) addFriendView.findViewById(R.id.btn_canceladd);
		this.cancel_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vs) {
				// Keyboard is hidden before closing so it does not stay up over the page.
				hideSoft();
				addDialog.dismiss();
			}
		});

		// Initial load; the same path runs again on each refresh tap.
		this.async_start();
	}// End onCreate Method

	// Opens the chat screen with the loaded user's head url, nickname, address and user code;
	// without a loaded profile it does nothing.
	private void toSend() {
		if (thePerson != null) {
			Intent intent = new Intent(this, ChatContentActivity.class);
			Bundle bund = new Bundle();
			bund.putString("headImgUrl", this.thePerson.getHeadImgUrl());
			bund.putString("nickName", this.thePerson.getNickname());
			bund.putString("address", this.thePerson.getwAddress());
			bund.putString("userCode", this.thePerson.getUserCode());
			intent.putExtras(bund);
			this.startActivity(intent);
		}
	}

	// Passes a single empty string, which doInBackground never reads.
	private void async_start() {
		if (fp == null) {
			fp = new FetchPerson();
			fp.execute(new String[] { "" });
		}// End If
	}// End Method

	// Binds beanList1 to the grid, drawing one icon per tile.
	class SpaceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context ctx;

		@Override
		public int getCount() {
			// List can be null after onDestroy, in which case the grid reports no items.
			return NewOtherPersonCenter.this.beanList1 == null ? 0
					: NewOtherPersonCenter.this.beanList1.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position rather than the bean.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}// End getItemId

		public SpaceAdapter(Context ctx) {
			this.ctx = ctx;
			mInflater = LayoutInflater.from(this.ctx);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// Inflates a row only when none is recycled, and keeps its ImageView in the tag so
			// reuse skips findViewById.
			if (view == null) {
				view = mInflater.inflate(R.layout.space_main_item, null);
				holder = new ItemHolder();
				holder.headIcon = (ImageView) view.findViewById(R.id.img_space);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}

			// Only each bean's drawable id is used for display.
			holder.headIcon.setImageResource(beanList1.get(i).getDrawableId());

			return view;
		}

	}

	static class ItemHolder {
		ImageView headIcon;
	}

	// Maps tile position to a screen: 0 change feed (with head url), 1 photo grid (head url and
	// nickname), 2 DomainActivity, 3 OtherDownAppView, 4 ViewUser (serialized person). Any other
	// position builds no intent, and nothing opens before the profile loads.
	private void toStart(int pos) {
		if (this.thePerson != null) {
			Intent startIntent = null;
			if (pos == 0) {
				startIntent = new Intent(baseContext, ChangeActivity.class);
				if (this.thePerson != null) {
					startIntent.putExtra("headImgUrl",
							this.thePerson.getHeadImgUrl());
				} else {
					startIntent.putExtra("headImgUrl", "");
				}
			} else if (1 == pos) {
				startIntent = new Intent(baseContext, PhotoGridActivity.class);
				startIntent.putExtra("headUrl", this.thePerson.getHeadImgUrl());
				startIntent.putExtra("nickname", this.thePerson.getNickname());
			} else if (2 == pos) {
				startIntent = new Intent(baseContext, DomainActivity.class);
			} else if (3 == pos) {
				startIntent = new Intent(baseContext, OtherDownAppView.class);
			} else if (4 == pos) {
				startIntent = new Intent(baseContext, ViewUser.class);
				startIntent.putExtra("person", this.thePerson.toSerialPerson());
			}// End If-Else
			
			if(startIntent != null) {
				// Every target screen receives the same owner and a "needTitle" flag of "YES".
				startIntent.putExtra("owner", this.owner);
				startIntent.putExtra("needTitle", "YES");
				this.startActivity(startIntent);
			}// End If

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// The framework calls this once per id and reuses the dialog afterwards, so addDialog keeps
	// pointing at the single dialog built around addFriendView.
	@Override
	protected Dialog onCreateDialog(int dId) {
		Dialog dialog = null;
		switch (dId) {
		case AFRIEND_DIALOG_ID:
			addDialog = new AlertDialog.Builder(NewOtherPersonCenter.this)
					.setIcon(R.drawable.ico_say).setTitle(R.string.addFriend)
					.setView(addFriendView).create();
			dialog = addDialog;
			break;
		default:
			dialog = null;
			break;
		}// End Switch
		return dialog;
	}// End onCreateDialog

	@Override
	protected void onDestroy() {
		// Cancelling with interruption stops a pending fetch; AsyncTask skips onPostExecute after
		// cancel, so fp is cleared here instead.
		if (this.fp != null) {
			this.fp.cancel(true);
			this.fp = null;
		}// End If

		this.holder = null;
		this.beanList1 = null;
		this.thePerson = null;
		super.onDestroy();
	}// End Destroy

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}// End Method

	// Message codes: 12/13/406 are add-friend or permission results, 101 means the profile was
	// parsed, 10 and -10 are the friendship check, and 110 comes from the send-message button.
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are ignored when the UI thread is flagged as interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 12:
						if (NewOtherPersonCenter.this.progressDialog != null) {
							NewOtherPersonCenter.this.progressDialog.dismiss();
						}

						Toast toast = Toast.makeText(
								NewOtherPersonCenter.this.baseContext,
								NewOtherPersonCenter.this.getString(R.string.sendSucess),
								200);
						toast.show();
						break;
					case 13:
						if (NewOtherPersonCenter.this.progressDialog != null) {
							NewOtherPersonCenter.this.progressDialog.dismiss();
						}
						Toast toast2 = Toast.makeText(
								NewOtherPersonCenter.this.baseContext,
								NewOtherPersonCenter.this.getString(R.string.sendFailure),
								200);
						toast2.show();
						break;
					// Fills the page and the dialog from thePerson; if the loader returns no
					// bitmap both head views fall back to default_head, and an IOException is only
					// logged.
					case 101:
						if (NewOtherPersonCenter.this.thePerson != null) {
							NewOtherPersonCenter.this.txtNickname
									.setText(NewOtherPersonCenter.this.thePerson.getNickname());
							NewOtherPersonCenter.this.txtAddress.setText(NewOtherPersonCenter.this.thePerson
									.getwAddress());
							NewOtherPersonCenter.this.nickNametxt.setText(NewOtherPersonCenter.this.thePerson
									.getNickname());

							try {
								Bitmap cc = NewOtherPersonCenter.this.loadBitmap(NewOtherPersonCenter.this.thePerson
										.getHeadImgUrl());
								if (cc != null) {
									NewOtherPersonCenter.this.imgHead.setImageBitmap(cc);
									NewOtherPersonCenter.this.headImage.setImageBitmap(cc);
								} else {
									NewOtherPersonCenter.this.imgHead
											.setImageResource(R.drawable.default_head);
									NewOtherPersonCenter.this.headImage
											.setImageResource(R.drawable.default_head);
								}// End If
							} catch (IOException e) {
								e.printStackTrace();
							}// End Try
						}
						break;
					// Not friends: offer adding as a friend and hide messaging.
					case -10:
						if (NewOtherPersonCenter.this.progressDialog != null)
							NewOtherPersonCenter.this.progressDialog.dismiss();
						if (NewOtherPersonCenter.this.btnAddFriend != null)
							NewOtherPersonCenter.this.btnAddFriend.setVisibility(View.VISIBLE);
						if (NewOtherPersonCenter.this.btnSendMsg != null)
							NewOtherPersonCenter.this.btnSendMsg.setVisibility(View.GONE);
						break;
					// Already friends: offer messaging and hide adding.
					case 10:
						if (NewOtherPersonCenter.this.progressDialog != null)
							NewOtherPersonCenter.this.progressDialog.dismiss();
						if (NewOtherPersonCenter.this.btnAddFriend != null)
							NewOtherPersonCenter.this.btnAddFriend.setVisibility(View.GONE);
						if (NewOtherPersonCenter.this.btnSendMsg != null)
							NewOtherPersonCenter.this.btnSendMsg.setVisibility(View.VISIBLE);
						break;
					// Opens the chat through the handler, so toSend runs on the UI thread.
					case 110:
						NewOtherPersonCenter.this.toSend();
						break;
						
					case 406:
						if (NewOtherPersonCenter.this.progressDialog != null) {
							NewOtherPersonCenter.this.progressDialog.dismiss();
						}

						Toast toast3 = Toast.makeText(
								NewOtherPersonCenter.this.baseContext,
								NewOtherPersonCenter.this.getString(R.string.no_auth),
								200);
						toast3.show();
						break;
					}// End Switch
				}// End If
			}// End Method
		};// End Handler new
	}// End Method

	// Runs on the fetch thread; the replies "-11", "-22" and "-33" leave thePerson untouched and
	// post nothing. Other replies are split on the separator into positional fields, e.g.
	// "ann--g85w-wls--42--g85w-wls--F" gives 3 fields: user name ann, id and code 42, sex F.
	private void parsePerson(String srcStr) {
		if (!"-11".equals(srcStr) && !"-33".equals(srcStr)
				&& !"-22".equals(srcStr)) {
			String sc = "--g85w-wls--";
			String[] src = srcStr.split(sc);
			int ss = src.length;

			// With one field or fewer no new Person is built, but 101 is still posted; the handler
			// then uses whatever thePerson already held, or skips the update if it is null.
			if (ss > 1) { // Normal
				this.thePerson = new Person();
				this.thePerson.setUserName(src[0]);
				this.thePerson.setUserID(src[1]);
				this.thePerson.setUserCode(src[1]);
				if (ss > 2) {
					this.thePerson.setSex(src[2]);
				}
				if (ss > 3) {
					this.thePerson.setNickname(src[3]);
				}
				if (ss > 4) {
					this.thePerson.setBirthday(src[4]);
				}
				if (ss > 5) {
					this.thePerson.setAddress(src[5]);
					// Index 5 also sets the display address, which index 12 overwrites when the
					// reply has 13 or more fields.
					this.thePerson.setwAddress(src[5]);
				}
				if (ss > 6) {
					this.thePerson.setGraduateFrom(src[6]);
				}
				if (ss > 7) {
					this.thePerson.setWorkUnit(src[7]);
				}
				if (ss > 8) {
					this.thePerson.setHeadUrl(src[8]);
					this.thePerson.setHeadImgUrl(src[8]);
				}
				if (ss > 9) {
					this.thePerson.setEmail(src[9]);
				}
				if (ss > 10) {
					this.thePerson.setLongitude(src[10]);
				}
				if (ss > 11) {
					this.thePerson.setLatitude(src[11]);
				}
				if (ss > 12) {
					this.thePerson.setwAddress(src[12]);
				}
			}// End If

			src = null;
			this.sendMsg(101);
		}
	}// End Method

	/********************* 类型分割线 ********************************/
	private class FetchPerson extends AsyncTask<String, Integer, String> {
		/**
		 * Runs on the UI thread before the requests; the dialog is dismissed by handler cases 10,
		 * -10 and 406.
		 */
		protected void onPreExecute() {
			NewOtherPersonCenter.this.progressDialog = new ProgressDialog(
					NewOtherPersonCenter.this.baseContext);
			NewOtherPersonCenter.this.progressDialog.setIndeterminate(false);
			NewOtherPersonCenter.this.progressDialog.setMessage(NewOtherPersonCenter.this
					.getString(R.string.circleTip));
			NewOtherPersonCenter.this.progressDialog.setCancelable(true);
			NewOtherPersonCenter.this.progressDialog.show();
		}// End Method

		@Override
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE,
					LoginBusiness.getUserCode());
			
			contactNet.addNameValuePair("targetId",NewOtherPersonCenter.this.owner);
			contactNet.setUrl(NewOtherPersonCenter.this.getString(R.string.fetchUrl));
			String docu = contactNet.doRequest(NewOtherPersonCenter.this.filesDir,
					"/jwyzone/dataFiles/personalCenter", "tmp.data", true);

			// thePerson is written here off the UI thread, and only the 101 message posted by
			// parsePerson updates the views.
			NewOtherPersonCenter.this.parsePerson(docu);

			contactNet.addNameValuePair(ConstCls.USERCODE,
					LoginBusiness.getUserCode());
			
			contactNet.addNameValuePair("targetId",
					NewOtherPersonCenter.this.owner);

			contactNet.setUrl(NewOtherPersonCenter.this
					.getString(R.string.checkFriUrl));
			docu = contactNet.doRequest(NewOtherPersonCenter.this.filesDir,
					"/jwyzone/dataFiles/personalCenter", "tmp.data", false);

			return docu;
		}// End Method

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}// End Method

		@Override
		protected void onPostExecute(String relt) {
			NewOtherPersonCenter.this.fp = null;
			if (relt != null) {
				if ("1".equals(relt)) {
					sendMsg(10);
				} else if ("0".equals(relt)) {
					sendMsg(-10);
				}else if ("406".equals(relt)) {
					sendMsg(406);
				}
			}// End If

			String gst = LoginBusiness.getUserCode();
			if (!"0".equals(gst)) { // 上传访问足迹
				// Fire-and-forget request on its own thread; its reply is ignored.
				new Thread(new Runnable() {
					public void run() {
						NewNetHttpPost contactNet = new NewNetHttpPost();

						contactNet.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());

						contactNet.addNameValuePair("targetId", NewOtherPersonCenter.this.owner);
						contactNet.setUrl(getString(R.string.visit_footer));
						contactNet.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
								"tmp.data", false);
					}
				}).start();
			}// End If

		}// End Method
	}// End Inner Class

	// Loads through the shared MyImageLoader instance; called from the handler on the UI thread.
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	// Tile order here defines the positions toStart switches on, 0 to 4, so reordering these adds
	// changes which screen each tile opens.
	private void init() {
		SpaceBean sb = new SpaceBean();
		sb.setNickname(this.getString(R.string.space_mood));
		sb.setDrawableId(R.drawable.other_animate_icn);
		this.beanList1.add(sb);
		SpaceBean sb1 = new SpaceBean();
		sb1.setNickname(this.getString(R.string.photo_box));
		sb1.setDrawableId(R.drawable.other_photo_icn);
		this.beanList1.add(sb1);

		SpaceBean sb2 = new SpaceBean();
		sb2.setNickname(this.getString(R.string.micr_box));
		sb2.setDrawableId(R.drawable.other_dorm_icn);
		this.beanList1.add(sb2);

		SpaceBean sb3 = new SpaceBean();
		sb3.setNickname(this.getString(R.string.lbs_location));
		sb3.setDrawableId(R.drawable.other_down_icn);
		this.beanList1.add(sb3);

		SpaceBean sb4 = new SpaceBean();
		sb4.setNickname(this.getString(R.string.my_pocket));
		sb4.setDrawableId(R.drawable.other_res_icn);
		this.beanList1.add(sb4);

	}
}// End Class
