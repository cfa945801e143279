/*
 * Runs an alert through a fixed lifecycle: check the request ids and the logged-in user, open a
 * log, create the alert's business-logic class by name and call init then run, and deliver the
 * resulting body and subject through messaging plugins. processAlert handles one request and sends
 * once per user channel through publishResults and sendAlertThroughChannel. processAlertBatch
 * first groups every user's channel identifiers by plugin class name, then runs the business logic
 * once under a shared context and sends one message per plugin class. Plugin instances are created
 * by reflection on first use and kept in a table keyed by class name, shared by all calls on the
 * same controller. Every context is disposed in a finally block.
 */
package controller;

import controller.exceptions.DIFException;
import controller.exceptions.TaskException;
import controller.exceptions.UndefinedBusinessLogicException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import model.msg.AlertsData;
import model.msg.ChannelData;
import model.msg.UsersData;
import model.msg.dao.AlertFactory;
import model.msg.dao.AlertFactoryHome;
import model.msg.dao.ChannelFactory;
import model.msg.dao.ChannelFactoryHome;
import model.msg.dao.UsersChannelFactory;
import model.msg.dao.UsersChannelFactoryHome;

import tasks.DIFTrace;
import tasks.DIFUserInterface;
import tasks.message.AlertBusinessLogic;
import tasks.message.AlertContext;
import tasks.message.AlertInterface;
import tasks.message.AlertRequest;
import tasks.message.AlertTaskContext;
import tasks.message.ChannelMessage;
import tasks.message.MessageDIFLog;
import tasks.message.plugin.MessageManagerPlugin;
import tasks.output.TaskOutputHandler;

public class AlertController implements DIFTasksInterface<AlertRequest,AlertTaskContext, AlertContext>, AlertInterface{

	private AlertFactory alertFactory = null;
	private ChannelFactory channelFactory = null;
	/**
	 * Plugin cache keyed by fully qualified class name, filled lazily by both send paths, so a
	 * plugin instance is reused for every later message on this controller.
	 */
	private Hashtable<String,MessageManagerPlugin> pluginInstances = null;
	private UsersChannelFactory usersChannelsFactory = null;


	/**
	 * Any failure to obtain a data-access factory propagates, so no controller is built without
	 * all three.
	 */
	public AlertController() throws Exception {
		this.alertFactory = AlertFactoryHome.getFactory();
		this.channelFactory = ChannelFactoryHome.getFactory();
		this.usersChannelsFactory = UsersChannelFactoryHome.getFactory();
		this.pluginInstances = new Hashtable<String,MessageManagerPlugin>();

	}


	public boolean aplicationValidation(AlertContext difCtx) throws DIFException{
		return true;
	}

	/**
	 * Never returns false; a user who is not logged in or is suspended is rejected with a
	 * DIFException carrying code 1.
	 */
	public boolean authenticate(AlertContext difCtx) throws DIFException{

		DIFTrace difTrace = difCtx.getDIFTrace();
		
		difTrace.doTrace("..CheckUserPasswd",3);

		DIFUserInterface user = difCtx.getDIFUser();

		if( !user.isUserLogged() )
			throw new DIFException("Erro a efectuar o login.", null, 1);

		if(user.isSuspended())
			throw new DIFException("Não tem permissões para visualizar este serviço, o seu acesso está suspenso", null, 1);

		return true;
	}

	public void authorise(AlertContext difCtx) throws DIFException{
		return; //not used
	}

	/**
	 * Both ids must be non-null or the call fails with code 5; empty strings pass this check.
	 */
	public void beginExecution(AlertContext difCtx) throws DIFException{

		AlertRequest request = difCtx.getDIFRequest();
		
		if(request.getAlertId() == null)
			throw new DIFException("Alert Id not specified or invalid.", null, 5);

		if(request.getUserId() == null)
			throw new DIFException("User identification not specified or invalid.", null, 5);

		return;

	}

	/**
	 * processAlert always passes true here, so the log is opened as "OK" before the business logic
	 * runs.
	 */
	public void beginLog(AlertContext difCtx, boolean status) throws DIFException{
		
		difCtx.getDIFLog().createLog( (status ? "OK" : "ERROR" ) );

	}

	public void endExecution(AlertContext difCtx, boolean executionStatus) throws DIFException{

		DIFTrace trace = difCtx.getDIFTrace();
		trace.doTrace("...End Execution with status : " + executionStatus);

	}

	public void endLog(AlertContext difCtx, String status, String message) throws DIFException{
		
		MessageDIFLog log = difCtx.getDIFLog();
		log.updateLog(status, message);
		
	}

	/**
	 * The alert's event field holds the class name of its business logic. A null, empty or "empty"
	 * (any case) value raises UndefinedBusinessLogicException, which both callers treat as nothing
	 * to send. A false result from init or run fails with code 8, and run is only reached after
	 * init succeeds.
	 */
	public void executeBusinessLogic(AlertContext context) throws DIFException{

		try{ 

			DIFTrace difTrace = context.getDIFTrace();
			AlertRequest request = context.getDIFRequest();
			
			AlertsData alert = alertFactory.getAlertById(request.getAlertId());

			String alertClassName = alert.getAlertEvent();

			if( alertClassName == null || alertClassName.length() <= 0 || alertClassName.compareToIgnoreCase("empty") == 0 )
				throw new UndefinedBusinessLogicException("Definicao da logica de negocio do alerta inexistente: " + alert.getAlertName());
			
			// The class must be on the classpath, have a public no-argument constructor and
			// implement AlertBusinessLogic; otherwise the reflective call or the cast throws and
			// is wrapped below with code 8.
			AlertBusinessLogic businessLogic  = (AlertBusinessLogic)Class.forName(alertClassName).newInstance();
			businessLogic.setContext(context.getTaskContext());

			//initializing the business logic
			if(!businessLogic.init()){
				difTrace.doTrace("....init failed.",1);
				throw new DIFException("Business logic init failed.", null, 8);
			}else{
				//executing the business rules
				difTrace.doTrace("..run",3);
				if( !businessLogic.run() ){
					difTrace.doTrace("....run failed.",1);
					throw new DIFException("Business logic run failed.", null, 8);
				}
				return;
			}

		}catch (DIFException de) {
			// Rethrowing DIFException unchanged keeps subclasses such as the undefined-logic case
			// recognisable to callers; the generic catch below would otherwise wrap them.
			throw de;
		}catch (Exception e) {
			throw new DIFException("Erro a executar a task.", e, 8);
		}

	}

	public void getMessages(AlertContext difCtx) throws DIFException{
		return;

	}

	/**
	 * The steps run in order: request check, authentication, authorisation, log open, business
	 * logic, log close, end trace and publishing. Any exception except undefined business logic
	 * leaves the method immediately, so endLog and endExecution run only on success.
	 */
	public void processAlert(AlertRequest request) throws Exception{


		AlertContext alertContext = null;

		try{

			boolean publishResults = true;	

			alertContext = new AlertContext(request);

			DIFTrace difTrace = alertContext.getDIFTrace();

			//trace [...Begin Execution]
			difTrace.doTrace("Begin Execution",3);
			this.beginExecution(alertContext);

			this.authenticate(alertContext);

			//trace [...Authorise]
			difTrace.doTrace("Authorise",3);
			this.authorise(alertContext);

			//trace [...Begin Log]
			difTrace.doTrace("Begin Log",3);
			this.beginLog(alertContext,true);

			//trace [...Execute Business Logic]
			difTrace.doTrace("Execute Business Logic",3);

			try{
				this.executeBusinessLogic(alertContext);
			}catch(DIFException de){

				// An alert without business logic is still logged as "OK"; only publishing is
				// skipped.
				if(de instanceof UndefinedBusinessLogicException){
					difTrace.doTrace(de.getMessage(),2);
					publishResults = false;
				}else{
					throw de;
				}

			}catch(TaskException e){
				throw new DIFException("A critical error occured while executing the task.", e, 8);
			}

			//trace [...End Log]
			difTrace.doTrace("End Log",3);
			this.endLog(alertContext, "OK", null);

			//trace [...End Execution]
			difTrace.doTrace("End Execution",3);
			this.endExecution(alertContext,true);

			//trace [...Publish Results]
			difTrace.doTrace("Publish Results",3);
			if(publishResults)
				this.publishResults(alertContext, null);

			difTrace.doTrace("End of execution",3);

		}finally{
			if(alertContext != null){
				alertContext.dispose();
				alertContext = null;
			}
		}
	}




	/**
	 * In the first phase, a context is built for each user only to check the ids and authenticate
	 * that user, after which the user's channel identifiers are added under their plugin class
	 * name. A DIFException for one user is traced and that user is skipped, while other exceptions
	 * end the whole batch. Example: users A and B both have a channel with plugin X and A also has
	 * one with plugin Y, giving {X:[A's id, B's id], Y:[A's id]} and two messages.
	 */
	public void processAlertBatch(String alertId, String[] users, HashMap<String,String> parameters) throws Exception{


		DIFTrace difTrace = null;
		Hashtable<String,ArrayList<String>> receiversByPlugin = new Hashtable<String,ArrayList<String>>();
		AlertRequest noUserRequest = new AlertRequest();
		AlertContext noUserContext = null;


		boolean publishResults = true;	

		noUserRequest.setAlertId(alertId);
		// The shared request carries user id "0" instead of any listed user, plus the caller's
		// parameters for the business logic.
		noUserRequest.setUserId("0");
		noUserRequest.loadParameters(parameters);
		noUserContext = new AlertContext(noUserRequest);
		// This shared context's trace is used for all batch output, including the per-user steps.
		difTrace = noUserContext.getDIFTrace();

		for(int index = 0; index < users.length; index++){

			AlertContext alertContext = null;

			try{

				String userId = users[index];
				AlertRequest request = new AlertRequest();
				ArrayList<ChannelData> userChannels = null;
				int channelCount = 0;

				request.setAlertId(alertId);
				request.setUserId(userId);

				alertContext = new AlertContext(request);

				//trace [...Begin Execution]
				difTrace.doTrace("Begin Execution",3);
				this.beginExecution(alertContext);

				this.authenticate(alertContext);

				//trace [...Authorise]
				difTrace.doTrace("Authorise",3);
				this.authorise(alertContext);


				userChannels = channelFactory.getAlertUserChannels(alertId, userId);
				channelCount = userChannels.size();

				for(int ucIndex = 0; ucIndex < channelCount; ucIndex++){

					ChannelData channel = userChannels.get(ucIndex);
					// Channels without a plugin class are never collected; empty or "undefined"
					// names are collected here and filtered out at send time.
					if(channel.getPluginClass() == null)
						continue;
					UsersData userChannel = usersChannelsFactory.getUserChannel(userId,channel.getId());
					// Identifiers are not deduplicated, so a user with two channels of the same
					// plugin class appears twice in that list.
					ArrayList<String> receiversForPlugin = receiversByPlugin.get(channel.getPluginClass());
					if( receiversForPlugin == null){
						receiversForPlugin = new ArrayList<String>();
						receiversByPlugin.put(channel.getPluginClass(), receiversForPlugin);
					}
					receiversForPlugin.add(userChannel.getChannelIdentifier());
				}

			}catch (DIFException de) {
				if(difTrace != null)
					difTrace.doTrace(de.getMessage(),2);
			}finally{
				if(alertContext != null){
					alertContext.dispose();
					alertContext = null;
				}
			}
		}

		//now the content of the message is determined for all the users
		//generate that same message for all users. CAUTION: currently not "configurable" by users.

		try{

			difTrace.doTrace("Execute Business Logic",3);
			// The business logic runs once for the whole batch, so every receiver gets the same
			// body and subject.
			this.executeBusinessLogic(noUserContext);


			//trace [...End Execution]
			difTrace.doTrace("End Execution",3);
			this.endExecution(noUserContext,true);

			//trace [...Publish Results]
			difTrace.doTrace("Publish Results",3);
			// A "discard" attribute of "true" set by the business logic suppresses every send.
			if(publishResults && !"true".equals(noUserContext.getOutputHandler().getAttribute("discard"))){

				Enumeration<String> pluginClassNames = receiversByPlugin.keys();
				TaskOutputHandler out = noUserContext.getOutputHandler();
				String messageBody = out.getAttribute("body");
				String messageSubject = out.getAttribute("subject");

				while(pluginClassNames.hasMoreElements()){

					String pluginClassName = pluginClassNames.nextElement();

					// Plugin classes whose receiver list is empty send nothing.
					if(receiversByPlugin.get(pluginClassName) != null && receiversByPlugin.get(pluginClassName).size() > 0){

						MessageManagerPlugin pluginInstance = null;
						ChannelMessage message =  new ChannelMessage();

						message.setDestinations( receiversByPlugin.get(pluginClassName).toArray(new String[receiversByPlugin.get(pluginClassName).size()]) );
						message.setBody(messageBody);
						message.setSubject(messageSubject);

						// Same name filter as sendAlertThroughChannel: an empty or "undefined"
						// class name builds a message but sends nothing.
						if( pluginClassName != null && pluginClassName.length() > 0 && pluginClassName.compareToIgnoreCase("undefined") != 0 ){

							if( this.pluginInstances.containsKey(pluginClassName) ){

								pluginInstance = this.pluginInstances.get(pluginClassName);


							}else{

								pluginInstance =  (MessageManagerPlugin)Class.forName(pluginClassName).newInstance();
								this.pluginInstances.put(pluginClassName, pluginInstance);

							}
							
							pluginInstance.sendMessage(message);
						}

					}
				}
			}

			difTrace.doTrace("End of execution",3);

		}catch(DIFException de){

			// Undefined business logic ends the batch quietly: the exception jumps past
			// publishing, so no message is sent.
			if(de instanceof UndefinedBusinessLogicException){
				difTrace.doTrace(de.getMessage(),2);
				publishResults = false;
			}else{
				throw de;
			}		

		}catch(TaskException e){
			throw new DIFException("A critical error occured while executing the task.", e, 8);
		}finally{
			if(noUserContext != null){
				noUserContext.dispose();
				noUserContext = null;
			}
		}


		return;
	}

	/**
	 * The user's channels for the alert are fetched even when the alert is discarded. Sending
	 * follows list order, and any exception, including one from a plugin, is wrapped with code 9,
	 * so channels after a failing one are not tried.
	 */
	public void publishResults(AlertContext difCtx, String view) throws DIFException{

		DIFTrace difTrace = difCtx.getDIFTrace();

		try{

			AlertRequest request = difCtx.getDIFRequest();
			String userId = request.getUserId();
			String alertId = request.getAlertId();
			
			ArrayList<ChannelData> userChannels = channelFactory.getAlertUserChannels(alertId, userId);
			int channelListSize = userChannels.size();

			//if the DISCARD attribute is set this means that the task logic execution was aborted !!!
			if("true".equals(difCtx.getOutputHandler().getAttribute("discard"))){
				difTrace.doTrace("Message not send because alert discarded. This is because the alert unit is not valid anymore.");

			}else{

				//send a message for each user channel
				for(int cIndex = 0; cIndex < channelListSize; cIndex++){

					ChannelData channel = userChannels.get(cIndex);
					sendAlertThroughChannel(difCtx, channel);
				}
				difTrace.doTrace("Message sent.");
			}

		}catch(Exception e){
			difTrace.doTrace("Error while sending the message.");
			throw new DIFException("An error occured while executing public results.",e,9);
		}

	}


	/**
	 * Sends one message with a single destination, the user's identifier on this channel, reusing
	 * a cached plugin instance when one exists for the class name.
	 */
	private void sendAlertThroughChannel(AlertContext context, ChannelData channel) throws Exception{

		AlertRequest request = context.getDIFRequest();
		String pluginClassName = channel.getPluginClass();

		// The user-channel lookup happens before the class-name check, so it also runs for
		// channels that end up sending nothing.
		UsersData userChannel = usersChannelsFactory.getUserChannel(request.getUserId(),channel.getId());

		String[] destinations = new String[]{userChannel.getChannelIdentifier()};
		MessageManagerPlugin pluginInstance = null;

		TaskOutputHandler out = context.getOutputHandler();
		// Body and subject are whatever the business logic left as output attributes.
		String messageBody = out.getAttribute("body");
		String messageSubject = out.getAttribute("subject");

		//define the message
		ChannelMessage message = new ChannelMessage();

		message.setDestinations(destinations);
		message.setBody(messageBody);
		message.setSubject(messageSubject);
		
		//if the plugin class is undefined then no message is sent
		if( pluginClassName != null && pluginClassName.length() > 0 && pluginClassName.compareToIgnoreCase("undefined") != 0 ){

			if( this.pluginInstances.containsKey(pluginClassName) ){

				pluginInstance = this.pluginInstances.get(pluginClassName);


			}else{

				pluginInstance =  (MessageManagerPlugin)Class.forName(pluginClassName).newInstance();
				this.pluginInstances.put(pluginClassName, pluginInstance);

			}
			
			pluginInstance.sendMessage(message);
		}

	}

}
