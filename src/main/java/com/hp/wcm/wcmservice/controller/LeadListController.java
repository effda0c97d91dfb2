/*
 * Exposes lead and lead-list operations over HTTP under /lead-list, turning request objects into
 * lead entities and handing persistence to the injected lead list and lead services. Leads that
 * arrive in a LeadListRequest go through the private getLeads helper, which builds fresh lead
 * entities through the lead service before they are added to or removed from a list. Outgoing
 * leads are copied field by field into LeadResponse objects, with birth dates formatted as
 * MM/dd/yyyy. CSV upload validates the header of a multipart file before parsing its rows, and
 * export renders a list's leads as a CSV string returned inside a JSON map.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.csv.CSVLeadConversionUtils;
import com.hp.wcm.wcmservice.csv.CSVReader;
import com.hp.wcm.wcmservice.csv.CSVWriter;
import com.melvaza.livesite.campaign.request.LeadListRequest;
import com.melvaza.livesite.campaign.request.LeadRequest;
import com.melvaza.livesite.campaign.response.LeadListResponse;
import com.melvaza.livesite.campaign.response.LeadResponse;
import com.melvaza.livesite.campaign.service.impl.BaseLeadListService;
import com.melvaza.livesite.campaign.service.impl.BaseLeadService;
import com.melvaza.livesite.dao.SearchArgument;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * The only fields are the static permission map and the two injected services, so handlers keep no
 * state of their own between requests and share data only through those services.
 */
@Controller
@RequestMapping(value = "/lead-list")
public class LeadListController extends AbstractWCMController {
	
	private static final Log LOGGER = LogFactory.getLog(LeadListController.class);

	/**
	 * Keys are handler method names mapped to the operation they require. The map is filled once
	 * when the class loads and is shared by every instance.
	 */
	private static Map<String, PermissionsOperation> commonFunctionsMethodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		commonFunctionsMethodToOperationMap.put("getLead",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("addLead",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("removeLead",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("createList",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("getLists", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("editListDetails",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("getLeadListDetails",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("disableLeadList",PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("uploadLeads", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("exportCSV", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("validateForm", PermissionsOperation.ALWAYS_ALLOWED);
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		// Returns the static map itself rather than a copy, so a change made through the returned
		// reference affects every later lookup.
		return commonFunctionsMethodToOperationMap;
	}

	@Autowired
	private BaseLeadListService leadListService;

	@Autowired
	private BaseLeadService leadService;
	
	/***
	 * All leads
	 */
	@RequestMapping(value = "lead/all", method = RequestMethod.GET)
	@ResponseBody
	public List<com.melvaza.livesite.campaign.Lead> getAllLeads() throws Exception { 
		List<com.melvaza.livesite.campaign.Lead> leads = new ArrayList<com.melvaza.livesite.campaign.Lead>();
		
		try {
			// Reads through the lead service's DAO rather than a search. On failure the exception
			// is logged at debug level and rethrown, so the empty initial list is never returned
			// in place of an error.
			leads =  leadService.getLeadDAO().findAll();
		}
		catch (Exception e) {
			LOGGER.debug("Unable to get All Leads",e);
			throw e;
		}

		return leads;
	}

	/***
	 * Find Lead by email 
	 * @param email
	 */
	@RequestMapping(value = "lead/find", method = RequestMethod.GET)
	@ResponseBody
	public com.melvaza.livesite.campaign.Lead getLead(@RequestParam(value = "email") String email) throws Exception{

		List<com.melvaza.livesite.campaign.Lead> leads = new ArrayList<com.melvaza.livesite.campaign.Lead>();
		com.melvaza.livesite.campaign.Lead lead = null;
		try {
			// Builds a one-element argument list on the email field, passing the request value
			// unchanged.
			SearchArgument sa = SearchArgument.create("email", 4, email);
			List<SearchArgument> saList = new ArrayList<SearchArgument>();
			saList.add(sa);
			leads = leadService.findBySearchArguments(saList);

		}
		catch (Exception e) {
			// A failed query is only logged, not rethrown, so leads stays empty and the method
			// answers with null instead of an error.
			LOGGER.debug("Unable to run query. Error: " + e);
		}

		// Any non-empty result returns its first element in the service's order. For example, two
		// leads sharing one email yield the first. No match leaves lead null.
		if (leads.size() > 0) {
			LOGGER.warn("********** Multiple leads found with same email id *****************");
			lead =leads.get(0);
		}
		return lead;
	}
	

	/***
	 * Create a lead list, or update an existing one when an id is given
	 */
	@RequestMapping(method = RequestMethod.POST)	
	@ResponseBody
	public com.melvaza.livesite.campaign.LeadList createList(@RequestBody LeadListRequest list) throws Exception {

		com.melvaza.livesite.campaign.LeadList newList = new com.melvaza.livesite.campaign.LeadList();

		// Only an empty-string id selects the create branch. Any other value, including null,
		// takes the update branch, because "".equals(null) is false.
		if (!"".equals(list.getLeadListId())) {
			// The update path builds an entity carrying the supplied id instead of loading the
			// stored one, then copies active, description and name from the request.
			newList = new com.melvaza.livesite.campaign.LeadList(list.getLeadListId());

			newList.setActive(list.getActive());
			newList.setDescription(list.getDescription());
			newList.setName(list.getName());
			// Leads currently on the list minus those in the request are removed, then every
			// requested lead is added. For example, if the list holds A, B and C and the request
			// sends B and D, A and C are removed and B and D are added. Which leads count as equal
			// depends on Lead.equals.
			List<com.melvaza.livesite.campaign.Lead> oldLeads = leadListService.getLeads(newList);
			List<com.melvaza.livesite.campaign.Lead> newLeads = getLeads (list);
			oldLeads.removeAll(newLeads);
			
			leadListService.removeLeads(oldLeads, newList);
			leadListService.addLeads(newLeads, newList);
		}
		else {
			// The create path gets a new entity from the service before the request fields and
			// leads are applied.
			newList = leadListService.create();
			newList.setActive(list.getActive());
			newList.setDescription(list.getDescription());
			newList.setName(list.getName());
			List<com.melvaza.livesite.campaign.Lead> leads = getLeads (list);
			leadListService.addLeads(leads, newList);
		}

		// Saving happens after leads are attached in either branch, so the returned entity
		// reflects both the field changes and the membership changes.
		leadListService.save(newList);

		return newList;
	}

	/***
	 * Get all lists
	 */
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public List<com.melvaza.livesite.campaign.LeadList> getLists()  throws Exception {
		List<SearchArgument> searchArguments = new ArrayList<SearchArgument>(1);
		// A single argument naming creationDate is passed, and the service's result for it is
		// returned as is.
		SearchArgument searchArg = SearchArgument.create("creationDate", 128);
		searchArguments.add(searchArg);
		
		return leadListService.findBySearchArguments(searchArguments);
	}
	
	/***
	 * Edit details of the list
	 */
	@RequestMapping(method = RequestMethod.PUT)
	@ResponseBody
	public com.melvaza.livesite.campaign.LeadList editListDetails(@RequestBody LeadListRequest leadList)  throws Exception {
		try {
		// Loads the stored list and copies only active, description and name onto it, so the
		// list's leads are left as they were. Any failure is logged at error level and rethrown.
		com.melvaza.livesite.campaign.LeadList  newList = leadListService.findById(leadList.getLeadListId());
		newList.setActive(leadList.getActive());
		newList.setDescription(leadList.getDescription());
		newList.setName(leadList.getName());
		leadListService.save(newList);
		return newList;
		}
		catch (Exception e) {
			LOGGER.error("Unable to edit list. Error: "+ e);
			throw e;
		}
	}

	/***
	 * Add leads to the list
	 */
	@RequestMapping(value = "lead/add", method = RequestMethod.POST)
	@ResponseBody
	public List<com.melvaza.livesite.campaign.Lead>  addLead(@RequestBody LeadListRequest leadList)  throws Exception {

		List<com.melvaza.livesite.campaign.Lead> leadsOne = new ArrayList<com.melvaza.livesite.campaign.Lead>();

		try {
			List<com.melvaza.livesite.campaign.Lead> leads = getLeads (leadList);
			
			// The leads built from the request are attached to the list found by the request's id.
			leadListService.addLeads(leads, leadListService.findById(leadList.getLeadListId()));

			// After adding, the list's leads are queried again by leadList.leadListId with a null
			// second argument. The response is therefore the list's whole membership, not just the
			// leads just added.
			List<SearchArgument> searchArguments = new ArrayList<SearchArgument>();
			SearchArgument searchArg = SearchArgument.create("leadList.leadListId", 4, leadList.getLeadListId());
			searchArguments.add(searchArg);
			leadsOne = leadListService.findLeadsBySearchArguments(searchArguments, null);
		}
		catch (Exception e) {
			LOGGER.error("Unable to add lead. Error: " + e);
			throw e;
		}
		return leadsOne;
	}

	/***
	 * Remove leads from the list
	 */
	@RequestMapping(value = "lead/remove", method = RequestMethod.POST)
	@ResponseBody
	public LeadListRequest removeLead(@RequestBody LeadListRequest leadList)  throws Exception {
		try {
			List<com.melvaza.livesite.campaign.Lead> leads = getLeads (leadList);
			// Returns the request body unchanged, so the caller gets back exactly what it sent
			// rather than the list's new state.
			leadListService.removeLeads(leads, leadListService.findById(leadList.getLeadListId()));
		}
		catch (Exception e) {
			LOGGER.error("Unable to remove lead. Error: " + e);
			throw e;
		}
		return leadList;
	}



	/**
	 * Copies names, email, birth date, Twitter handle, active flag and both custom fields onto a
	 * new lead from leadService.create() for each request entry, keeping the input order. A null
	 * request returns null.
	 */
	private List<com.melvaza.livesite.campaign.Lead> getLeads (LeadListRequest leadList) {
		if (leadList == null) return null;
		List<LeadRequest> listOfLeadRequest = leadList.getLeads();



		List<com.melvaza.livesite.campaign.Lead> listOfLeads = new ArrayList<com.melvaza.livesite.campaign.Lead> ();
		
		for (LeadRequest leadRequest: listOfLeadRequest) {
			com.melvaza.livesite.campaign.Lead lead = leadService.create();

			lead.setFirstName(leadRequest.getFirstName());
			lead.setLastName (leadRequest.getLastName());
			lead.setEmail(leadRequest.getEmail());

			// A new formatter is created for each lead because SimpleDateFormat is not
			// thread-safe, so no instance is shared between concurrent requests.
			DateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
			
			String dateAsString = leadRequest.getDateOfBirth();
			// This placeholder is always replaced below, either by the parsed date or by null.
			Date dateOfBirth = new Date();
			
			// Only non-empty strings are parsed. For example, "07/04/1990" becomes July 4, 1990 in
			// the default time zone. Because parsing is lenient by default, "13/01/2000" rolls
			// over to January 1, 2001. An unparseable value is logged and the birth date is left
			// null instead of failing the whole request.
			if (dateAsString!= null && !dateAsString.isEmpty()) {
				try {
					dateOfBirth = sourceFormat.parse(dateAsString);
				}
				catch (Exception e) {
					LOGGER.error("Unable to remove lead. Error: " + e);
					dateOfBirth = null;
				}	
			}
			else {
				dateOfBirth = null;
			}
			lead.setDateOfBirth(dateOfBirth);

			lead.setTwitterHandle(leadRequest.getTwitterHandle());

			lead.setActive(leadRequest.getActive());
			
			lead.setCustomField1(leadRequest.getCustomField1());
			lead.setCustomField2(leadRequest.getCustomField2());

			listOfLeads.add(lead);
		}

		return listOfLeads;
	}

	


	/**
	 * Looks up the list by path id and copies it and its leads into a response. The creation and
	 * last-modified dates use Date.toString(), or "" when null, and the birth date is formatted
	 * MM/dd/yyyy or left null; for example, July 4, 1990 becomes "07/04/1990".
	 */
	@RequestMapping(value="{leadListId}/details", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public LeadListResponse getLeadListDetails(@PathVariable("leadListId") String leadListId) throws Exception {

		com.melvaza.livesite.campaign.LeadList leadList = leadListService.findById(leadListId);
		LeadListResponse response = new LeadListResponse();

		
		List<com.melvaza.livesite.campaign.Lead> leads = new ArrayList<com.melvaza.livesite.campaign.Lead>();
		List<LeadResponse> leadResponse = new ArrayList<LeadResponse>();
		// An unknown id gives back a LeadListResponse with no fields set rather than an error.
		if (leadList !=null ) {
		
			leads = leadListService.getLeads(leadList);

			if(leads != null) {
				for (com.melvaza.livesite.campaign.Lead l : leads) {
					LeadResponse lr = new LeadResponse();
					lr.setActive(l.getActive());
					lr.setCreationDate(l.getCreationDate() != null? l.getCreationDate().toString():"");
					lr.setCustomField1(l.getCustomField1());
					lr.setCustomField2(l.getCustomField2());
					String strDate=null;
					if(l.getDateOfBirth() != null) {
						Date date = l.getDateOfBirth();
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						strDate = sdf.format(date);
					}
					lr.setDateOfBirth(strDate);
					lr.setEmail(l.getEmail());
					lr.setFirstName(l.getFirstName());
					lr.setLastModifiedDate(l.getLastModifiedDate() != null? l.getLastModifiedDate().toString() : "");
					lr.setLastName(l.getLastName());
					lr.setTwitterHandle(l.getTwitterHandle());
				
					leadResponse.add(lr);
				}
			}

			response.setLeadListId(leadList.getLeadListId());
			response.setActive(leadList.getActive());
			response.setDescription(leadList.getDescription());
			response.setName(leadList.getName());
			response.setLeads(leadResponse);
		}

	
		
		return response;
	}

	@RequestMapping(value="{leadListId}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public com.melvaza.livesite.campaign.LeadList disableLeadList(@PathVariable("leadListId") String leadListId) throws Exception {

		com.melvaza.livesite.campaign.LeadList ll = leadListService.findById(leadListId);
		ll.setActive(false);
		// The request copy carries an empty lead list, so getLeads below returns an empty list and
		// removeLeads receives no leads.
		LeadListRequest llr = new LeadListRequest();
		if (ll != null) {
			llr.setLeadListId(ll.getLeadListId());
			llr.setActive(ll.getActive());
			llr.setDescription(ll.getDescription());
			llr.setName(ll.getName());
			llr.setLeads(new ArrayList<LeadRequest>());
		}
		// The inactive flag is saved before removeLeads runs. If removeLeads then fails, the list
		// stays saved as inactive while the error is logged and rethrown as a new Exception.
		leadListService.save(ll);
		try {
			List<com.melvaza.livesite.campaign.Lead> leads = getLeads (llr);
			leadListService.removeLeads(leads, ll);
		}
		catch (Exception e) {
			LOGGER.error("Unable to remove lead. Error: ", e);
			throw new Exception("Failed to disable lead group" + e.getMessage());
		}

		return ll;
	}


	@RequestMapping(value="{leadListId}/enable", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public com.melvaza.livesite.campaign.LeadList enableLeadList(@PathVariable("leadListId") String leadListId) throws Exception {

		com.melvaza.livesite.campaign.LeadList ll = leadListService.findById(leadListId);
		ll.setActive(true);
		// Mirrors disableLeadList: it sets the flag to active, saves it first, then passes
		// addLeads the empty list that getLeads builds from a request with no leads.
		LeadListRequest llr = new LeadListRequest();
		if (ll != null) {
			llr.setLeadListId(ll.getLeadListId());
			llr.setActive(ll.getActive());
			llr.setDescription(ll.getDescription());
			llr.setName(ll.getName());
			llr.setLeads(new ArrayList<LeadRequest>());
		}
		leadListService.save(ll);
		
		
		try {

			List<com.melvaza.livesite.campaign.Lead> leads = getLeads (llr);
			leadListService.addLeads(leads, ll);
			
		}
		catch (Exception e) {
			LOGGER.error("Unable to add lead. Error: ", e);
			throw new Exception("Failed to enable lead group" + e.getMessage());
		}

		return ll;
	}
	
	
	@RequestMapping(value = "lead/upload" ,method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<LeadResponse> uploadLeads(@RequestParam(required = true) MultipartFile file,
                                           @RequestParam(required = true) String path,
                                           @RequestParam(required = true) String fileName,
                                           HttpServletRequest request) throws Exception {
		InputStream fileStream = null;
		List<LeadResponse> leadResponse = new ArrayList<LeadResponse>();
		List<com.melvaza.livesite.campaign.Lead> leads = new ArrayList<com.melvaza.livesite.campaign.Lead>();
		
		try {
			fileStream = file.getInputStream();
		} catch (IOException e) {
			// The IOException is replaced by a generic message and its cause is not kept.
			throw new Exception("Unable to read uploaded file");
		}

		if (null == fileStream) {
			throw new Exception("Failed getting input stream for upload ZIP file [" + file.getOriginalFilename() + "].");
		}
		InputStreamReader targetReader = new InputStreamReader(fileStream);
		CSVReader reader = new CSVReader(targetReader);
		CSVLeadConversionUtils cvsToLeadsConverter = new CSVLeadConversionUtils();
        // The header is captured from the reader before the two checks, and parse then reads from
        // the same reader. Invalid headers or missing required fields stop the upload before any
        // row is parsed.
        cvsToLeadsConverter.captureHeader(reader);
        
        if (!cvsToLeadsConverter.areCSVFieldsValid()) {
        	throw new Exception("Invalid headers");
        }
        if (!cvsToLeadsConverter.hasRequiredFields()) {
        	throw new Exception("Missing required fields");
        }
        
        // Parsed leads are only converted into responses here; this method makes no call to either
        // service, so nothing is saved.
        leads = cvsToLeadsConverter.parse(reader);
        targetReader.close();
        // Each parsed lead is mapped to a LeadResponse with the same date handling as
        // getLeadListDetails.
        if (leads != null) {
			for (com.melvaza.livesite.campaign.Lead l : leads) {
				LeadResponse lr = new LeadResponse();
				lr.setActive(l.getActive());
				lr.setCreationDate(l.getCreationDate() != null? l.getCreationDate().toString():"");
				lr.setCustomField1(l.getCustomField1());
				lr.setCustomField2(l.getCustomField2());
				String strDate=null;
				if(l.getDateOfBirth() != null) {
					Date date = l.getDateOfBirth();
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					strDate = sdf.format(date);
				}
				lr.setDateOfBirth(strDate);
				lr.setEmail(l.getEmail());
				lr.setFirstName(l.getFirstName());
				lr.setLastModifiedDate(l.getLastModifiedDate() != null? l.getLastModifiedDate().toString() : "");
				lr.setLastName(l.getLastName());
				lr.setTwitterHandle(l.getTwitterHandle());
			
				leadResponse.add(lr);
			}
		}
        return leadResponse;		
    }
	

	/***
	 * Export lead list to csv using cvsWriter
	 */
	@RequestMapping(value = "lead/export", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Map<String,String> exportCSV(@RequestBody LeadListRequest list) throws Exception {

		String listId = list.getLeadListId();
		List<com.melvaza.livesite.campaign.Lead> leads;

		// An empty-string id sends null leads to the writer. Any other id loads the list and
		// fetches its leads with an empty argument list.
		if (!"".equals(listId)) {
			leads = leadListService.findLeadsBySearchArguments(new ArrayList<SearchArgument>(), leadListService.findById(listId));
		}
		else {
			leads = null;
		}
		CSVWriter writer = new CSVWriter();
		CSVLeadConversionUtils converter = new CSVLeadConversionUtils();
		String finalStr = converter.writeAll(writer,leads);
		// The CSV text is wrapped in a single-entry map under the key "csvData", so the response
		// is a JSON object rather than a raw CSV body.
		return Collections.singletonMap("csvData",finalStr);
	}
	
	@RequestMapping(value = "{leadListName}/validate-form", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Map<String,Boolean> validateForm(@PathVariable("leadListName") String leadListName) {
		
		// check the unique name of the lead list
		
		Boolean isUnique = new Boolean(true);
		// The service's boolean answer replaces the default true.
		isUnique = new Boolean (leadListService.validateForm(leadListName));
		// The result is a single-entry map, so a name the service accepts produces a response like
		// {"isUnique": true}.
		return Collections.singletonMap("isUnique", isUnique);
	}
}
