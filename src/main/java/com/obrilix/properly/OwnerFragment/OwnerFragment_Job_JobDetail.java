/*
 * Shows one cleaning job to its owner: the job title, the property address and four process rows
 * (Access, Preparation, Cleaning, Finish), each either a prompt to add frames or a grid of the
 * frames already there. The job arrives serialized in the arguments set by newInstance, and
 * onActivityCreated then runs view lookup, field copying, text, fonts, listeners and row building
 * in that order, since each step reads fields set by the earlier ones. Tapping a row or its grid
 * opens the individual process screen, Edit opens the edit screen, and the header icon opens a
 * dialog to assign or duplicate the job. Each of these is added over this fragment in the same
 * container and pushed on the back stack. Back stack listeners re-read the held job and redraw,
 * and the chosen frame list reaches the process screen through the static
 * CurrentProcessList.processList field.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerGridAdapter_JobDetail;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedListView.OwnerJobDetail_GridView;
import com.obrilix.properly.SingletonCache.CurrentProcessList;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerFragment_Job_JobDetail extends Fragment{

	/**
	 * The job being shown; initVar reads every id and list from it, and the edit screen is given
	 * this same reference.
	 */
	private OwnerObject_Jobs			job;
	private ImageView					imgBack;
	private ImageView					imgAssignDuplicateJob;
	private TextView					txtStreet;
	private TextView					txtOverview;
	private TextView					txtEdit;
	private TextView					txtJobTitle;
	private LinearLayout				llProcess;

	/**
	 * Static, so there is one value for all instances, overwritten from the arguments each time
	 * onActivityCreated runs.
	 */
	public static boolean				isDuplicateJob;

	/**
	 * Address map of the job's property, filled by findAddressByPropertyId; it stays an empty map
	 * when no cached property matches.
	 */
	private HashMap						propertyAddress;
	/**
	 * Container id that receives every screen this fragment opens, passed on so those screens can
	 * open more in the same place.
	 */
	private int 						ContentFrame;
	/**
	 * Frames of the job split by process; their sizes choose the row layout, the heading text and
	 * whether Assign is offered.
	 */
	private List<OwnerObject_CleaningFrame>	accessList;
	private List<OwnerObject_CleaningFrame> preparationList;
	private List<OwnerObject_CleaningFrame> cleaningList;
	private List<OwnerObject_CleaningFrame> finishList;
	private String						propertyId;
	private String						jobId;
	private String						jobTitle;
	private Typeface					fontRegular;
	/**
	 * Mode codes passed to OwnerFragment_Job_NewEditJob.newInstance to pick editing or
	 * duplicating.
	 */
	private final int					EDIT_JOB			=0;
	private final int					DUPLICATE_JOB		=2;

	/**
	 * The capacity 2 is only an initial size for the Bundle, which grows to hold all three
	 * entries; the job must be Serializable to be stored.
	 */
	public static OwnerFragment_Job_JobDetail newInstance(OwnerObject_Jobs Job,int ContentFrame,boolean isDuplicateJob){
		OwnerFragment_Job_JobDetail f=new OwnerFragment_Job_JobDetail();
		Bundle bundle=new Bundle(2);
		bundle.putSerializable("Job",Job);
		bundle.putInt("ContentFrame",ContentFrame);
		bundle.putBoolean("isDuplicateJob",isDuplicateJob);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onPause(){
		super.onPause();
		Log.d("OwnerFragment_Job_JobDetail","onPause");
		// Records this screen as the last one shown. commit writes
		// synchronously before returning.
		SharedPreferences.Editor editor=getActivity().getSharedPreferences("lastFragment",Context.MODE_PRIVATE).edit();
		// The screen name is stored under the key fragmentName in the lastFragment preferences
		// file.
		editor.putString("fragmentName","OwnerFragment_Job_JobDetail");
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view=inflater.inflate(R.layout.ownerfragment_jobs_jobdetail,container,false);
		Log.d("OwnerFragment_Job_JobDetail","onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.d("OwnerFragment_Job_JobDetail","onResume");
		// Arguments are read here, after the view exists, so every later step can use the job and
		// container id.
		job=(OwnerObject_Jobs)getArguments().getSerializable("Job");
		ContentFrame=getArguments().getInt("ContentFrame");
		isDuplicateJob=getArguments().getBoolean("isDuplicateJob");
		// Order matters: views must be found before text and fonts are set, and initVar must fill
		// the lists before setViews and initllProcess read their sizes.
		initViews();
		initVar();
		setViews();
		initFonts();
		setFonts();
		initListeners();
		initllProcess();
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d("OwnerFragment_Job_JobDetail","onResume");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The back stack listeners hold this fragment, so they go with it.
		getFragmentManager().removeOnBackStackChangedListener(individualProcess);
		getFragmentManager().removeOnBackStackChangedListener(editJob);
	}

	/**
	 * getView is usable here because onCreateView has already returned the inflated layout.
	 */
	private void initViews(){
		Log.d("OwnerFragment_Job_JobDetail","initViews");
		imgBack=(ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_Back);
		imgAssignDuplicateJob=(ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_SendRequest);
		txtStreet=(TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_Address);
		txtOverview=(TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_Overview);
		txtJobTitle=(TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_JobTitle);
		txtEdit=(TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_Edit);
		llProcess=(LinearLayout)getView().findViewById(R.id.llOwner_Jobs_JobDetail_Process);
	}

	/**
	 * Also run by both back stack listeners, so changes another screen made to the held job show
	 * up after returning.
	 */
	private void initVar(){
		Log.d("OwnerFragment_Job_JobDetail","initVar");
		jobId=job.getJobId();
		jobTitle=job.getJobTitle();
		accessList=job.getAccess();
		preparationList=job.getPreparation();
		cleaningList=job.getCleaning();
		finishList=job.getFinish();
		propertyId=job.getPropertyId();
		propertyAddress=findAddressByPropertyId(propertyId);
	}

	/**
	 * Scans the cached property list with no early exit, so the last matching property wins.
	 * String.matches treats the cached id as a regular expression, so this is plain equality only
	 * for ids without pattern characters. propertyId must not be null.
	 */
	private HashMap findAddressByPropertyId(String propertyId){
		HashMap propertyAddress=new HashMap();
		List<OwnerObject_Properties> mPropertyList=SingletonCache_Owner.getPropertyList();
		for(OwnerObject_Properties property:mPropertyList){
			if(propertyId.matches(property.getPropertyId())){
				propertyAddress=property.getPropertyAddress();
			}
		}
		return propertyAddress;
	}

	/**
	 * Refreshes the header from the fields initVar set; the address is built from the street, apt,
	 * city, state and zip entries of the map.
	 */
	private void setViews(){
		txtJobTitle.setText(jobTitle);
		txtStreet.setText(GetAddressByHashmap.getAddress(
			propertyAddress, GetAddressByHashmap.assembleStringItems(
				"street",
				"apt",
				"city",
				"state",
				"zip")));
		// With frame counts 0, 2, 0 and 1 the sum is 3, so the heading reads OVERVIEW; with all
		// four empty it shows the empty-job description instead.
		if(accessList.size()+preparationList.size()+cleaningList.size()+finishList.size()>0){
			txtOverview.setText(getResources().getString(R.string.OVERVIEW));
		}else{
			txtOverview.setText(getResources().getString(R.string.jobdetail_empty_frame_description));
		}
	}

	private void initFonts(){
		fontRegular=OwnerMain.fontRegular;
	}

	private void setFonts(){
		txtStreet.setTypeface(fontRegular);
		txtOverview.setTypeface(fontRegular);
	}

	/**
	 * Rebuilds the four process rows from the current lists. It runs on first display and again
	 * from the individualProcess listener, so old rows are cleared first or they would pile up
	 * under the new ones.
	 */
	private void initllProcess(){
		Log.d("OwnerFragment_Job_JobDetail","initllProcess");
		mLocale.setLocale(getActivity());
		try{
			llProcess.removeAllViews();
		}catch(Exception e){
			// A failure while clearing is reported through AppTryCatchCallBack and the rows are
			// still built.
			AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_JobDetail","initllProcess",e.toString());
		}
		// This first View is only a placeholder; each pass of the loop replaces it, since every
		// value 0 to 3 has its own case.
		View processView=new View(getActivity());
		// The loop index fixes the row order from top to bottom: Access, Preparation, Cleaning,
		// Finish.
		for(int i=0;i<4;i++){
			switch(i){
				case 0:
					if(accessList.size()==0){
						processView=setNewSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_newprocess_sublayout,
								llProcess,false),
							R.string.Access,
							R.string.explain_the_layout_of_your_house_e_g_where_to_park_where_to_find_the_keys_how_to_access_wifi_where_t,
							R.drawable.icaccesslabel
						);
					}else{
						processView=setExistingSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_process_sublayout,
								llProcess,false),
							R.string.Access,
							accessList
						);
					}
					// The tag is the key both open-process listeners switch on, so it must match
					// their case labels exactly.
					processView.setTag("Access");
					break;
				case 1:
					if(preparationList.size()==0){
						processView=setNewSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_newprocess_sublayout,
								llProcess,false),
							R.string.Preparation,
							R.string.explain_the_tasks_that_need_to_get_done_before_the_actual_cleaning_e_g_strip_the_beds_collect_and_re,
							R.drawable.icpreparationlabel
						);
					}else{
						processView=setExistingSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_process_sublayout,
								llProcess,false),
							R.string.Preparation,
							preparationList
						);
					}
					processView.setTag("Preparation");
					break;
				case 2:
					if(cleaningList.size()==0){
						processView=setNewSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_newprocess_sublayout,
								llProcess,false),
							R.string.Cleaning,
							R.string.explain_what_you_d_like_to_get_cleaned_and_how_e_g_use_special_spray_for_the_kitchen_counter_wipe_th,
							R.drawable.iccleaninglabel
						);
					}else{
						processView=setExistingSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_process_sublayout,
								llProcess,false),
							R.string.Cleaning,
							cleaningList
						);
					}
					processView.setTag("Cleaning");
					break;
				case 3:
					if(finishList.size()==0){
						processView=setNewSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_newprocess_sublayout,
								llProcess,false),
							R.string.Finish,
							R.string.explain_the_final_touches_e_g_refill_soap_containers_restock_toilet_paper_empty_out_the_fridge_leave,
							R.drawable.icfinishlabel
						);
					}else{
						processView=setExistingSublayout(
							getActivity().getLayoutInflater().inflate(
								R.layout.ownerfragment_jobs_jobdetail_process_sublayout,
								llProcess,false),
							R.string.Finish,
							finishList
						);
					}
					processView.setTag("Finish");
					break;
			}
			// Both kinds of row open the same process screen, so an empty process can get its
			// first frames from here.
			processView.setOnClickListener(showIndividualProcess);
			llProcess.addView(processView);
		}
	}

	/**
	 * Fills the empty-process layout from resource ids: title string, description string and icon
	 * drawable.
	 */
	private View setNewSublayout(View view,int processTitle,int processDescription,int processIconResource){
		Log.d("OwnerFragment_Job_JobDetail","setNewSublayout");
		TextView     txtProcessTitle            =(TextView)view.findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessTitle);
		TextView     txtProcessDescription      =(TextView)view.findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessDescription);
		ImageView    imgProcessIcon             =(ImageView)view.findViewById(R.id.imgOwner_Jobs_JobDetail_Sublayout_ProcessIcon);
		txtProcessTitle.setText(processTitle);
		txtProcessDescription.setText(processDescription);
		imgProcessIcon.setImageResource(processIconResource);
		return view;
	}

	/**
	 * Fills the layout for a process that has frames: a grid over the frame list and a count
	 * label, so 3 frames show as "3 " followed by the frames string.
	 */
	private View setExistingSublayout(View view,int processTitle,List<OwnerObject_CleaningFrame> processList){
		Log.d("OwnerFragment_Job_JobDetail","setExistingSublayout");
		TextView     txtProcessTitle            =(TextView)view.findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessTitle);
		TextView     txtProcessFrame            =(TextView)view.findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessFrame);
		OwnerJobDetail_GridView       gridView          =(OwnerJobDetail_GridView)view.findViewById(R.id.grdOwner_Jobs_JobDetail_Sublayout_ProcessFrame);
		// Touches on the grid are handled by their own listener, which finds the process from the
		// row around the grid.
		gridView.setOnTouchListener(showIndividualProcessGrid);
		OwnerGridAdapter_JobDetail       customGridAdapter = new OwnerGridAdapter_JobDetail(getActivity(), R.layout.ownerfragment_jobs_jobdetail_grid, processList);
		gridView.setAdapter(customGridAdapter);
		txtProcessTitle.setText(processTitle);
		txtProcessFrame.setText(String.valueOf(processList.size())+" "+getResources().getString(R.string.frames));
		return view;
	}

	// The grid sits inside the process sublayout, whose tag names the process
	private View.OnTouchListener showIndividualProcessGrid = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v,MotionEvent event){
			boolean ManageTouch=false;
			if(event.getAction()==MotionEvent.ACTION_UP){
				ManageTouch=true;
				// Any later back stack change, such as returning from the process screen, re-reads
				// the job and rebuilds the header and the four rows. The listener is kept once.
				getFragmentManager().removeOnBackStackChangedListener(individualProcess);
				getFragmentManager().addOnBackStackChangedListener(individualProcess);
				FragmentTransaction ft=getFragmentManager().beginTransaction();
				ft.setCustomAnimations(
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,
					R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
				Fragment individaulJobProcessFragment;
				// An unknown tag falls to the default branch, which opens the screen with that tag
				// and the Access list.
				switch(((View)v.getParent()).getTag().toString()){
					case "Access":
						individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(((View)v.getParent()).getTag().toString(), jobId);
						CurrentProcessList.processList=job.getAccess();
						break;
					case "Cleaning":
						individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(((View)v.getParent()).getTag().toString(), jobId);
						CurrentProcessList.processList=job.getCleaning();
						break;
					case "Finish":
						individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(((View)v.getParent()).getTag().toString(), jobId);
						CurrentProcessList.processList=job.getFinish();
						break;
					case "Preparation":
						individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(((View)v.getParent()).getTag().toString(), jobId);
						CurrentProcessList.processList=job.getPreparation();
						break;
					default:
						individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(((View)v.getParent()).getTag().toString(), jobId);
						CurrentProcessList.processList=job.getAccess();
						break;
				}
				// add rather than replace keeps this fragment and its views under the new screen,
				// and the back stack entry lets back remove it.
				ft.add(ContentFrame,individaulJobProcessFragment,"individaulJobProcessFragment");
				ft.addToBackStack("JobDetail_IndividualProcess");
				ft.commit();
			}
			return ManageTouch;
		}
	};

	private View.OnClickListener showIndividualProcess=new View.OnClickListener(){

		@Override
		public void onClick(View v){
			Log.d("OwnerFragment_Job_JobDetail","showIndividualProcess");
			getFragmentManager().removeOnBackStackChangedListener(individualProcess);
			getFragmentManager().addOnBackStackChangedListener(individualProcess);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.setCustomAnimations(
				R.anim.slide_in_from_right,
				R.anim.slide_out_to_left,
				R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
			Fragment individaulJobProcessFragment;
			switch(v.getTag().toString()){
				case "Access":
					individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(v.getTag().toString(), jobId);
					// The process screen reads its frames from this static field, so it must be
					// set before that screen is created and shown.
					CurrentProcessList.processList=job.getAccess();
					break;
				case "Cleaning":
					individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(v.getTag().toString(), jobId);
					CurrentProcessList.processList=job.getCleaning();
					break;
				case "Finish":
					individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(v.getTag().toString(), jobId);
					CurrentProcessList.processList=job.getFinish();
					break;
				case "Preparation":
					individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(v.getTag().toString(), jobId);
					CurrentProcessList.processList=job.getPreparation();
					break;
				default:
					individaulJobProcessFragment=OwnerFragment_Job_JobDetail_IndividualProcess.newInstance(v.getTag().toString(), jobId);
					CurrentProcessList.processList=job.getAccess();
					break;
			}
			ft.add(ContentFrame,individaulJobProcessFragment,"individaulJobProcessFragment");
			ft.addToBackStack("JobDetail_IndividualProcess");
			ft.commit();
		}
	};

	/**
	 * Full redraw after the process screen changes the back stack: header plus all four rows,
	 * since frames may have been added or removed.
	 */
	private FragmentManager.OnBackStackChangedListener individualProcess = new FragmentManager.OnBackStackChangedListener(){

		@Override
		public void onBackStackChanged(){
			// Back stack changes can arrive after this fragment is detached, when getResources and
			// getActivity would not work, so it redraws only while added.
			if(isAdded()){
				initVar();
				setViews();
				initllProcess();
			}
		}
	};

	private void initListeners(){
		txtEdit.setOnClickListener(Edit);
		imgBack.setOnClickListener(Back);
		imgAssignDuplicateJob.setOnClickListener(AssignDuplicateJob);
	}

	private View.OnClickListener Edit=new View.OnClickListener(){

		@Override
		public void onClick(View v){
			Log.d("OwnerFragment_Job_JobDetail","Edit");
			// Removing first keeps exactly one registration, however many times Edit is tapped.
			getFragmentManager().removeOnBackStackChangedListener(editJob);
			getFragmentManager().addOnBackStackChangedListener(editJob);
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.setCustomAnimations(
				R.anim.slide_in_from_right,
				R.anim.slide_out_to_left,
				R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
			Fragment newEditJobFragment=OwnerFragment_Job_NewEditJob.newInstance(job, EDIT_JOB, ContentFrame);
			ft.add(ContentFrame, newEditJobFragment, "newEditJobFragment");
			ft.addToBackStack("JobDetail_EditJob");
			ft.commit();
		}
	};

	/**
	 * Redraws only the header after the edit screen changes the back stack; the process rows are
	 * not rebuilt.
	 */
	private FragmentManager.OnBackStackChangedListener editJob = new FragmentManager.OnBackStackChangedListener(){

		@Override
		public void onBackStackChanged(){
			if(isAdded()){
				initVar();
				setViews();
			}
		}
	};

	private View.OnClickListener AssignDuplicateJob = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setAssignJobDialog();
		}
	};

	/**
	 * Builds a dialog from a custom layout with Assign, Duplicate and Cancel buttons; the buttons
	 * are looked up in that layout, and touching outside the dialog does not close it.
	 */
	private void setAssignJobDialog(){
		LayoutInflater builderInflater      = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           dialoglayout         = builderInflater.inflate(R.layout.ownerfragment_jobs_assignjob_dialog,null);
		AlertDialog.Builder builder         = new AlertDialog.Builder(getActivity());
		builder.setView(dialoglayout);
		final AlertDialog alert             = builder.create();
		alert.show();
		alert.setCanceledOnTouchOutside(false);

		Button btnAssignJob     			= (Button) dialoglayout.findViewById(R.id.btnOwner_AssignJobDialog_AssignJob);
		Button btnDuplicateJob  			= (Button) dialoglayout.findViewById(R.id.btnOwner_AssignJobDialog_DuplicateJob);
		Button btnCancel        			= (Button) dialoglayout.findViewById(R.id.btnOwner_AssignJobDialog_Cancel);

		btnAssignJob.setTypeface(fontRegular);
		btnDuplicateJob.setTypeface(fontRegular);
		btnCancel.setTypeface(fontRegular);

		// A job with no frames in any of the four lists cannot be assigned, so the Assign button
		// is hidden for it.
		if(!jobHasFrame()){
			btnAssignJob.setVisibility(View.GONE);
		}

		btnAssignJob.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The dialog is closed before the assign screen is added. This path registers no
				// back stack listener of its own.
				alert.dismiss();
				FragmentTransaction ft=getFragmentManager().beginTransaction();
				ft.setCustomAnimations(
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,
					R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
				Fragment assignJobFragment=OwnerFragment_Job_AssignJob.newInstance(job, ContentFrame);
				ft.add(ContentFrame, assignJobFragment, "assignJobFragment");
				ft.addToBackStack("JobDetail_AssignJob");
				ft.commit();
			}
		});

		btnDuplicateJob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft=getFragmentManager().beginTransaction();
				ft.setCustomAnimations(
					R.anim.slide_in_from_right,
					R.anim.slide_out_to_left,
					R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
				// The duplicate screen gets a deep copy, so editing it does not change the frames
				// of the job shown here.
				Fragment duplicateJobFragment=OwnerFragment_Job_NewEditJob.newInstance(
					copyJob(job),
					DUPLICATE_JOB,
					ContentFrame);
				ft.add(ContentFrame, duplicateJobFragment, "duplicateJobFragment");
				ft.addToBackStack("JobDetail_DuplicateJob");
				ft.commit();
				alert.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				alert.dismiss();
			}
		});
	}

	private View.OnClickListener Back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backToPreviousFragment();
		}
	};

	private boolean jobHasFrame(){
		return accessList.size()+preparationList.size()+cleaningList.size()+finishList.size()!=0;
	}

	/**
	 * Builds a new job from the source: the four frame lists go through copyList, while the owner
	 * name, job frames, job tasks and time zone are passed on as their getters return them. The
	 * copy's job id is set to the empty string rather than the source's id.
	 */
	private OwnerObject_Jobs copyJob(OwnerObject_Jobs Job){
		OwnerObject_Jobs NewJob = new OwnerObject_Jobs();
		NewJob.setPropertyId(Job.getPropertyId());
		NewJob.setAccessList(copyList(Job.getAccess()));
		NewJob.setPreparationList(copyList(Job.getPreparation()));
		NewJob.setCleaningList(copyList(Job.getCleaning()));
		NewJob.setFinishList(copyList(Job.getFinish()));
		NewJob.setOwnerName(Job.getOwnerName());
		NewJob.setJobFrames(Job.getJobFrames());
		NewJob.setJobTasks(Job.getJobTasks());
		NewJob.setTimeZone(Job.getTimeZone());
		NewJob.setJobId("");
		return NewJob;
	}

	/**
	 * Copies each frame and each of its pins into new objects, so 2 frames with 3 pins each give 2
	 * new frames and 6 new pins. Field values such as URIs, images and pin centers are assigned as
	 * returned, so the objects they point to may be shared with the source. An empty list gives an
	 * empty ArrayList.
	 */
	private ArrayList<OwnerObject_CleaningFrame>copyList(List<OwnerObject_CleaningFrame>duplicatedList){
		ArrayList<OwnerObject_CleaningFrame> cleaningList = new ArrayList<>();
		for(OwnerObject_CleaningFrame duplicatedFrame : duplicatedList){
			OwnerObject_CleaningFrame cleaningFrame = new OwnerObject_CleaningFrame();
			cleaningFrame.setTitle(duplicatedFrame.getTitle());
			cleaningFrame.setTempUri(duplicatedFrame.getTempUri());
			cleaningFrame.setImageFileURL(duplicatedFrame.getImageFileURL());
			cleaningFrame.setVerificationNeeded(duplicatedFrame.isVerificationNeeded());
			cleaningFrame.setALAssetURL(duplicatedFrame.getALAssetURL());
			cleaningFrame.setFullScreenImage(duplicatedFrame.getFullScreenImage());
			cleaningFrame.setThumbnail(duplicatedFrame.getThumbnail());
			cleaningFrame.setImageFileName(duplicatedFrame.getImageFileName());
			ArrayList<OwnerObject_CleaningPin> pinList = new ArrayList<>();
			for(OwnerObject_CleaningPin duplicatedPin : duplicatedFrame.getPins()){
				OwnerObject_CleaningPin cleaningPin = new OwnerObject_CleaningPin();
				cleaningPin.setAttachment(duplicatedPin.getAttachment());
				cleaningPin.setCenter(duplicatedPin.getCenter());
				cleaningPin.setImageName(duplicatedPin.getImageName());
				cleaningPin.setDone(duplicatedPin.isDone());
				cleaningPin.setDoneImageName(duplicatedPin.getDoneImageName());
				cleaningPin.setNote(duplicatedPin.getNote());
				cleaningPin.setVerify(duplicatedPin.isVerify());
				pinList.add(cleaningPin);
			}
			cleaningFrame.setPins(pinList);
			cleaningList.add(cleaningFrame);
		}
		return cleaningList;
	}

	/**
	 * Goes through the activity's back handling, the same path as the device back button.
	 */
	private void backToPreviousFragment(){
		getActivity().onBackPressed();

	}
}
