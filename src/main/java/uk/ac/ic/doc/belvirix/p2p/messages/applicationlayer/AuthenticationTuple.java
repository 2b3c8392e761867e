/*
 * Holds a peer's user name, encrypted password and encryption scheme as a fixed triple, and
 * exposes them as a persistent object whose attribute map carries them under the keys user_name,
 * pwd and encryption.
 */
package uk.ac.ic.doc.belvirix.p2p.messages.applicationlayer;

import java.util.HashMap;
import java.util.Map;

import uk.ac.ic.doc.automed.reps.PersistentKey;
import uk.ac.ic.doc.automed.reps.PersistentObject;

public class AuthenticationTuple implements PersistentObject
{
    private String _userName, _encryptedPwd, _encryption;
    
    public AuthenticationTuple(String userName, String encryptedPwd, String encryption)
    {
        _userName = userName;
        _encryptedPwd = encryptedPwd;
        _encryption = encryption;
    }

    /**
     * @see uk.ac.ic.doc.automed.reps.PersistentObject#getKey()
     */
    public PersistentKey getKey()
    {
        // Each call asks PersistentKey.getRandomID() for a new ID rather than deriving one from
        // the fields, so the key does not follow the tuple's contents.
        return new PersistentKey(PersistentKey.getRandomID(), this.getClass());
    }

    /**
     * @see uk.ac.ic.doc.automed.reps.PersistentObject#getPersistentAttributes()
     */
    public Map getPersistentAttributes()
    {
        Map map = new HashMap();
        map.put("user_name", _userName);
        map.put("pwd", _encryptedPwd);
        map.put("encryption", _encryption);
        
        return map;
    }
    
    public String getUserName()
    {
        return _userName;
    }
    
    public String getPassword()
    {
        return _encryptedPwd;
    }
    
    public String getEncryption()
    {
        return _encryption;
    }
}
