/*
 * Linear searches over the owner lists cached in SingletonCache_Owner, each stopping at the first
 * match. When nothing matches, the name and address lookups return the input id itself, the
 * contact lookups return a new empty OwnerObject_Contacts, the job-request lookup returns null,
 * and the job count is 0.
 */
package com.obrilix.properly.Misc;

import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.List;

public class FindObjectByObjectId {

	public static String findCleanerNameById(String cleanerId){
		String str = cleanerId;

		for(OwnerObject_Contacts mContact : SingletonCache_Owner.getContactList()){
			if(mContact.getCleanerId().equals(cleanerId)){
				// The result is first name, a single space, then last name.
				str = mContact.getCleanerFirstname() + " " + mContact.getCleanerLastname();
				break;
			}
		}
		return str;
	}

	public static OwnerObject_JobRequests findJobRequestById(String jobId){
		OwnerObject_JobRequests result = null;

		for(OwnerObject_JobRequests mRequest : SingletonCache_Owner.getRequestList()){
			// equals is called on jobId here, so a null jobId throws. The contact and property
			// lookups call equals on the stored id instead.
			if(jobId.equals(mRequest.getJobRequestId())){
				result = mRequest;
				break;
			}
		}

		return result;
	}

	/**
	 * Searches the list passed in rather than the cached contacts; otherwise it behaves like
	 * findCleanerByCleanerId.
	 */
	public static OwnerObject_Contacts findContactObjectById(String cleanerId, List<OwnerObject_Contacts> tmpContactlist){
		OwnerObject_Contacts result = new OwnerObject_Contacts();

		for(OwnerObject_Contacts mContact : tmpContactlist){
			if(mContact.getCleanerId().equals(cleanerId)){
				result = mContact;
				break;
			}
		}

		return result;
	}

	public static String findPropertyAddressByPropertyId(String propertyId){
		String str = propertyId;
		for(OwnerObject_Properties mProperty : SingletonCache_Owner.getPropertyList()){
			if(mProperty.getPropertyId().equals(propertyId)){
				// Requires non-null "street" and "apt" entries in the address map. The result is
				// street, a space, then apt.
				str = mProperty.getPropertyAddress().get("street").toString() + " " +
						mProperty.getPropertyAddress().get("apt").toString();
				break;
			}
		}
		return str;
	}

	public static String findPropertyDisplayedNameByPropertyId(String propertyId){
		String str = propertyId;
		for(OwnerObject_Properties mProperty : SingletonCache_Owner.getPropertyList()){
			if(mProperty.getPropertyId().equals(propertyId)){
				str = mProperty.getPropertyDisplayedName();
				break;
			}
		}
		return str;
	}

	public static OwnerObject_Contacts findCleanerByCleanerId(String cleanerId){
		OwnerObject_Contacts result = new OwnerObject_Contacts();

		for(OwnerObject_Contacts mContact : SingletonCache_Owner.getContactList()){
			if(mContact.getCleanerId().equals(cleanerId)){
				result= mContact;
				break;
			}
		}
		return result;
	}
	public static int findJobCountByPropertyId(String propertyId){
		int result = 0;
		// Jobs are counted only once the cache reports them as retrieved. Before that, the count
		// is 0 even if the property has jobs.
		if(SingletonCache_Owner.isJobRetrieved()){
			for(OwnerObject_Jobs mJob : SingletonCache_Owner.getJobList()){
				if(mJob.getPropertyId().equals(propertyId)){
					result = result + 1;
				}
			}
		}
		return result;
	}
}
