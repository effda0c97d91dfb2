package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.xml100.xml.ConditionExpressionException;
import com.melvaza.xml100.xml.ConditionExpressionLeaf;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Represents an 'ace' element and handles the evaluation of its 'cred'
 * subelements using information from the current user and node.
 *
 */
public class AceElement implements ConditionExpressionLeaf {

	// Constants
	private static final Log LOGGER = LogFactory.getLog(AceElement.class);
	
	// Internal variables
	private CSUser user    = null;
	private CSNode  node   = null;
	private CSRole  roles[]= null;
	private CSGroup groups[] = null;

	// Methods

	/**
	 * Constructor
	 * @param user root form user
	 * @param node root form node
	 */
	public AceElement(CSUser user, CSNode node) throws CSException 
	{
		// Roles and groups are fetched once here, so a later change to the user's roles or group
		// membership is not seen by this instance.
		this.user = user;
		this.node = node;

		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("formspub AceElement is constructed with user = [" +
					this.user + "], node = [" + this.node + "]");
		}

		// get the roles of current user
		roles = this.user.getRoles(this.node);

		// get the groups that current user belongs to
		CSIterator iterGroup = this.user.getParentGroups( true );
		// getTotalSize returns a long, so the cast truncates any count above Integer.MAX_VALUE.
		int groupSize = (int)iterGroup.getTotalSize();

		if(LOGGER.isDebugEnabled())
			LOGGER.debug( "AceElement: current user " + this.user.getName() + " belongs to " + groupSize + " groups:" );

		// The array is sized from the iterator's reported total before iterating; the loop below
		// assumes hasNext yields no more than that many groups, or the store throws
		// ArrayIndexOutOfBoundsException.
		groups = new CSGroup[groupSize];

		int i = 0;
		while( iterGroup.hasNext() ) {
			groups[i] = (CSGroup)iterGroup.next();
			if(LOGGER.isDebugEnabled())
				LOGGER.debug( "AceElement: group " + i  +" : " + groups[i].getName() );
			++i;
		}
	}

	public boolean evaluate( Element ele ) throws ConditionExpressionException {
		if ( ele == null )
			throw new ConditionExpressionException( "Element to evaluate is null." );

		// Check tag name
		String tagName = ele.getTagName();

		if ( !TSTVocabulary.CRED.equals( tagName ) )
			throw new ConditionExpressionException( "found a <" + tagName + "> tag instead of a <cred> tag." );

		// Get the attribute node map
		NamedNodeMap attrs = ele.getAttributes();
		// A cred with no attributes is rejected rather than treated as an empty match that would
		// pass.
		if ( attrs==null || attrs.getLength()==0 )
			throw new ConditionExpressionException( "Credential element requires a user, role or group attribute." );

		// Every attribute must match
		for ( int i=0; i<attrs.getLength(); i++ ) {
			Attr attr = (Attr) attrs.item( i );
			// Attributes are combined with AND: the first non-matching attribute makes the whole
			// cred element fail, and an unknown attribute name throws rather than returning false.
			if ( !evaluate( attr.getName(), attr.getValue() ) )
				return false;
		}

		return true;
	}

	private boolean evaluate( String credName, String credValue )
			throws ConditionExpressionException {

		if ( "user".equals( credName ) )
		{
			String userName = user.getName();

			if(LOGGER.isDebugEnabled())
				LOGGER.debug("matching current user [" + userName +
					"] to the allowed tag user [" + credValue + "]");


			// User names compare case-insensitively only on Windows, matching that platform's
			// account names; elsewhere case must match exactly.
			if ( InstalledLocations.isWindows() )
				return userName.equalsIgnoreCase( credValue );
			else
				return userName.equals( credValue );
		}
		else if ( "role".equals( credName ) )
		{
			// If the user object has no list of roles then return false
			if ( roles == null )
			{
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("matching an empty role list to the allowed tag role [" + credValue + "]");

				return false;
			}

			// Check the user against each of the roles in the list
			boolean isRoleMatch = false;
			for( int i = 0; i < roles.length; ++i )
			{
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("matching role [" + roles[i].getName() +
						"] from role list to the allowed tag role [" + credValue + "]");

				// Unlike user and group, role names always compare case-sensitively, on every
				// platform.
				if ( credValue.equals( roles[i].getName() ) )
				{
					isRoleMatch = true;
					break;
				}
			}
			return isRoleMatch;
		}
		else if ( "group".equals( credName ) )
		{
			// If the user object has no list of groups then return false
			if ( groups == null )
			{
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("matching an empty group list to the allowed tag group [" + credValue + "]");

				return false;
			}

			// Check the user against each of the groups in the list
			for( int i = 0; i < groups.length; ++i )
			{
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("matching group [" + groups[i].getName() +
						"] from group list to the allowed tag group [" + credValue + "]");

				// Group comparison follows the same platform rule as the user check.
				if ( InstalledLocations.isWindows() ) {
					if( credValue.equalsIgnoreCase( groups[i].getName() ) )
						return true;
				} else {
					if ( credValue.equals( groups[i].getName() ) )
						return true;
				}
			}
			return false;
		}
		else  {
			// Reached for any attribute name other than user, role or group, so such attributes
			// make evaluation fail with an exception.
			throw new ConditionExpressionException("Credential element does not contain user, role, or group attribute.");
		}
	}
}
