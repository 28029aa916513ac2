package TorteBex;

/**
 * This wraps WhoisEngine, turns its checked CompressionException into an unchecked
 * WrappedException, and passes callbacks on to an optional listener.
 */
public class WhoisClient implements WhoisCallback
	{
		private WhoisEngine client = null;
		private WhoisListener listener = null;

		public WhoisClient()
		  {
			this((WhoisListener)null);
		  }

		public WhoisClient(WhoisListener listener)
		  {
			this.listener = listener;
			// Catch construction exceptions
			try
			  {
				// Create the client
				client = new WhoisEngine(this, this);
				// Mark the client as initializing
				client.initializing = true;
				// Setup happens while initializing is true; it is set back to false even if setup
				// threw.
				client.setAutoSelect(false);
				// Set the default host
				client.setHost("whois.internic.net");
				// Clear the default server
				client.setDefaultServer("");
				// Set the default timeout
				client.setTimeout(60);
			  }
			catch(CompressionException ex0)
			  {
			  }
			// Initialization finished
			client.initializing = false;
		  }

		public void setListener(WhoisListener listener)
		  {
			this.listener = listener;
		  }

		public String getHost()
		  {
			// Return the host name/address
			return (client.getHost());
		  }

		public void setHost(String host)
		  {
			try
			  {
				// Check for errors and validate in the process
				client.setHost(host);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String getServer()
		  {
			// Return the server
			return (client.getServer());
		  }

		public void disconnect()
		  {
			// Check for errors
			try
			  {
				client.disconnect(new DisconnectRequest());
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public int getProxyTypeCode()
		  {
			// Return the proxy type
			return (client.getProxy().getType());
		  }

		public String getProxyTypeName()
		  {
			// Check for errors
			try
			  {
				int proxyType = getProxyTypeCode();
				// Proxy type codes are 0=NONE, 1=TUNNEL, 2=SOCKS4 and 3=SOCKS5; setProxyTypeName
				// uses the same mapping.
				switch(proxyType)
				  {
					// Case 0, name of this enumeration is NONE
					case 0:
					  return ("NONE");
					// Case 1, name of this enumeration is TUNNEL
					case 1:
					  return ("TUNNEL");
					// Case 2, name of this enumeration is SOCKS4
					case 2:
					  return ("SOCKS4");
					// Case 3, name of this enumeration is SOCKS5
					case 3:
					  return ("SOCKS5");
				  }
				// If we reached here an error was detected
				throw(new CompressionException("The Enum value '" + Integer.toString(proxyType) + "' is invalid."));
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void setProxyType(int proxyType)
		  {
			// Check for errors
			try
			  {
				client.getProxy().setType(proxyType);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void setProxyTypeName(String proxyType)
		  {
			// Check for errors
			try
			  {
				// Check to see if we received a null object
				if (proxyType == null)
				  {
					// Warn of the error
					throw(new CompressionException("The Enum string value can't be null."));
				  }
				// Check for NONE enum
				if (proxyType.equalsIgnoreCase("NONE"))
				  {
					setProxyType(0);
					return;
				  }
				// Check for TUNNEL enum
				if (proxyType.equalsIgnoreCase("TUNNEL"))
				  {
					setProxyType(1);
					return;
				  }
				// Check for SOCKS4 enum
				if (proxyType.equalsIgnoreCase("SOCKS4"))
				  {
					setProxyType(2);
					return;
				  }
				// Check for SOCKS5 enum
				if (proxyType.equalsIgnoreCase("SOCKS5"))
				  {
					setProxyType(3);
					return;
				  }
				// If we reach here an error was detected
				throw(new CompressionException("The Enum string value '" + proxyType + "' is invalid."));
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String getProxyHost()
		  {
			// Return the host
			return (client.getProxy().getHost());
		  }

		public void setProxyHost(String proxyHost)
		  {
			// Check for errors
			try
			  {
				client.getProxy().setHost(proxyHost);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String getProxyUsername()
		  {
			// Return the username
			return (client.getProxy().getUser());
		  }

		public void setProxyUsername(String proxyUsername)
		  {
			// Check for errors
			try
			  {
				client.getProxy().setUser(proxyUsername);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public int getProxyPort()
		  {
			// Return the port
			return (client.getProxy().getPort());
		  }

		public void setProxyPort(int proxyPort)
		  {
			// Check for errors
			try
			  {
				client.getProxy().setPort(proxyPort);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String getProxyPassword()
		  {
			// Return the password
			return (client.getProxy().getPassword());
		  }

		public void setProxyPassword(String proxyPassword)
		  {
			// Check for errors
			try
			  {
				client.getProxy().setPassword(proxyPassword);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public boolean isConnected()
		  {
			// Check connection state
			return (client.isConnected());
		  }

		public String getEncoding()
		  {
			// Return the encoding
			return (client.getEncoding());
		  }

		public void setEncoding(String encoding)
		  {
			// Check for errors and validate in the process
			try
			  {
				client.setEncoding(encoding);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String getDefaultServer()
		  {
			// Return the default host name
			return (client.getDefaultServer());
		  }

		public void setDefaultServer(String defaultServer)
		  {
			// Check for errors and validate in the process
			try
			  {
				client.setDefaultServer(defaultServer);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public int getTimeout()
		  {
			// Return the current default timeout
			return (client.getTimeout());
		  }

		public void setDefaultPort(int defaultPort)
		  {
			// Check for errors and validate in the process
			try
			  {
				client.setDefaultPort(defaultPort);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public int getBufferSize()
		  {
			// Return the buffer size currently in use
			return (client.getBufferSize());
		  }

		/**
		 * The value is passed on unchanged; the constructor sets 60 as its default.
		 */
		public void setTimeout(int seconds)
		  {
			// Check for errors
			try
			  {
				client.setTimeout(seconds);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public String query(String command)
		  {
			String retString = null;
			// Check for errors
			try
			  {
				retString = client.query(command);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
			return (retString);
		  }

		public void reset()
		  {
			// Check for errors
			try
			  {
				client.reset();
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void clear()
		  {
			// Check for errors
			try
			  {
				client.clear();
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void setLocale(String locale)
		  {
			// Check for errors
			try
			  {
				client.setLocale(locale);
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void close()
		  {
			// Check for errors
			try
			  {
				// If the client was created then clean it up
				if (client != null)
				  {
					client.dispose();
				  }
			  }
			catch(CompressionException ex0)
			  {
				throw(new WrappedException(ex0));
			  }
		  }

		public void notifyMessage(int code, String message)
		  {
			// Check to see if we have a listener
			if (listener != null)
			  {
				// Yes, send the notification
				listener.onMessage(code, message);
			  }
		  }

		public void notifyRecord(String query, int code, String message)
		  {
			// Check to see if we have a listener
			if (listener != null)
			  {
				// Yes, send the notification
				listener.onRecord(query, code, message);
			  }
		  }

		public void notifyWarning(int code, String message)
		  {
			// Check to see if we have a listener
			if (listener != null)
			  {
				// Yes, send the notification
				listener.onWarning(code, message);
			  }
		  }

		public void notifyError(int code, String message)
		  {
			// Check to see if we have a listener
			if (listener != null)
			  {
				// Yes, send the notification
				listener.onError(code, message);
			  }
		  }
	}
