/*
 * The payload produced by doInBackground, field b as a string, goes through onPostExecute into a.
 * There, each session from the b() of the registry whose g() is contained in field a gets the
 * payload and field c through f().b, and then the superclass a runs.
 */
package com.iab.omid.library.startapp.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public final class e
  extends com.iab.omid.library.startapp.walking.a.a
{
  public e(com.iab.omid.library.startapp.walking.a.b.b provider, HashSet<String> sessionIds, JSONObject state, double timestamp)
  {
    super(provider, sessionIds, state, timestamp);
  }
  
  @Override
  public final void a(String payload)
  {
    com.iab.omid.library.startapp.b.a registry = com.iab.omid.library.startapp.b.a.a();
    // With no registry, no session is visited and only the superclass a runs.
    if (registry != null)
    {
      for (com.iab.omid.library.startapp.adsession.b session : registry.b())
      {
        if (this.a.contains(session.g())) {
          session.f().b(payload, this.c);
        }
      }
    }
    super.a(payload);
  }
  
  @Override
  public final Object doInBackground(Object[] params)
  {
    return this.b.toString();
  }
  
  @Override
  public final void onPostExecute(Object result)
  {
    a((String)result);
  }
}
