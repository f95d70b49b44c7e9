package com.api.applications.boxer.data;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.utils.BoxerUtil;

/**
 *
 * Helper class for checking access state for a protocol.
 *
 */

public class AccessState 
{
//==========================================================================================
//======================             constants                               ===============
//==========================================================================================
   public static final int PROTOCOL_ACCESS_UNRESTRICTED                      =    ( 0 ) ;
   /**
    * Each restriction reason is a separate bit, so several reasons can be combined in one state
    * with |.
    */
   public static final int PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ANALYST         =    ( 1 << 0 ) ;
   public static final int PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ADMIN_LOCK     =    ( 1 << 1 ) ;
   public static final int PROTOCOL_ACCESS_RESTRICTED_DUE_TO_PASSWORD       =    ( 1 << 2 ) ;
//==========================================================================================
//======================             members                                 ===============
//==========================================================================================
   private int              m_State     =  PROTOCOL_ACCESS_UNRESTRICTED ;
   private boolean          m_Accessed  =  false ;
//==========================================================================================
//======================            constructors                             ===============
//==========================================================================================

   /**
    * Constructor
    * 
    * @param acquisitionProtocol the protocol to check access state for 
    * @param analystMode the current analyst mode for checking restriction state
    * @param accessed has the protocol already been accessed?
    */
   public AccessState ( AcquisitionProtocol acquisitionProtocol , String analystMode , boolean accessed )
   {
      // set member
      m_Accessed  =  accessed ;
      // Bits are collected in a local and stored only at the end, so the access override below can
      // clear them all at once.
      int s  =  PROTOCOL_ACCESS_UNRESTRICTED ;

      // update analyst restricted state
      if ( null != analystMode && analystMode.equals ( "Analyst" ) )
      {
         s |=  PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ANALYST ;
      }

      // With a null protocol, only the analyst bit can ever be set.
      if ( null != acquisitionProtocol )
      {
         // update administrator restricted state
         if ( BoxerUtil.getSharedInstance ().isProtocolLockedByAdministrator ( acquisitionProtocol ) )
         {
            s |=  PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ADMIN_LOCK ;
         }

         // update password restricted state
         if ( PasswordManager.getSharedInstance ().protocolPasswordExists ( acquisitionProtocol.getEncryptedPassword () ) )
         {
            s |=  PROTOCOL_ACCESS_RESTRICTED_DUE_TO_PASSWORD ;
         }
      }

      // if we have accessed the protocol, reset state
      if ( m_Accessed )
      {
         // reset restricted state
         s = PROTOCOL_ACCESS_UNRESTRICTED ;
      }

      // set member
      m_State = s ;
   }

//==========================================================================================
//======================            methods                                  ===============
//==========================================================================================

   /**
    * Return the current access state.
    * 
    * @return the access state.
    */
   public int getAccessState ()
   {
      return m_State ;
   }

   /**
    * Get access restricted state due to what what is set in the current analyst mode.
    * 
    * @return access restricted due to analyst?
    */
   public boolean isAnalystRestricted ()
   {
      return  ( 0 != ( PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ANALYST & m_State ) ) ;
   }

   /**
    * Get access restricted state due to protocol password.
    * 
    * @return access restricted due to protocol password?
    */
   public boolean isPasswordRestricted ()
   {
      return  ( 0 != ( PROTOCOL_ACCESS_RESTRICTED_DUE_TO_PASSWORD & m_State ) ) ;
   }

   /**
    * Get access restricted state due to administrator lock.
    * 
    * @return access restricted due to administrator lock?
    */
   public boolean isAdminLockRestricted ()
   {
      return  ( 0 != ( PROTOCOL_ACCESS_RESTRICTED_DUE_TO_ADMIN_LOCK & m_State ) ) ;
   }

   /**
    * Is state restricted?
    * 
    * @return access restricted ?
    */
   public boolean isRestricted()
   {
      return  ! isUnrestricted () ;
   }

   /**
    * Is state unrestricted?
    * 
    * @return access unrestricted ?
    */
   public boolean isUnrestricted ()
   {
      // Unrestricted means no bit at all is set, so isRestricted is true whenever any reason
      // applies.
      return  ( PROTOCOL_ACCESS_UNRESTRICTED == m_State ) ;
   }

   /**
    * Get whether the protocol has been accessed.
    * 
    * @return m_Accessed accessed ?
    */
   public boolean isAccessed()
   {
      return  m_Accessed ;
   }
}
