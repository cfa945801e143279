/*
 * Handles each incoming JMS message as a query request and runs it through a fixed pipeline inside
 * onMessage. The pipeline builds a MessageDIFContext from the QueryMessage, validates the request,
 * checks login and authorisation, and runs the query's handler class, loaded by reflection. It
 * then logs the outcome and sends the reply through the channel's plugin. A DIFMessageException
 * may instead send the user a readable error built from the Portuguese constants. Any other
 * exception marks the container transaction for rollback. The context is disposed on every path
 * once it exists.
 */
package controller;

import controller.exceptions.DIFException;
import controller.exceptions.DIFMessageException;
import controller.exceptions.TaskException;

import java.sql.SQLException;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import model.msg.ChannelData;
import model.msg.QueriesData;
import model.msg.QuerySubscriptionsData;
import model.msg.UsersData;
import model.msg.dao.ChannelFactory;
import model.msg.dao.ChannelFactoryHome;
import model.msg.dao.QueryFactory;
import model.msg.dao.QueryFactoryHome;
import model.msg.dao.UsersChannelFactory;
import model.msg.dao.UsersChannelFactoryHome;

import tasks.BaseDIFContext;
import tasks.DIFTrace;
import tasks.DIFUserInterface;
import tasks.message.ChannelMessage;
import tasks.message.MessageBusinessLogic;
import tasks.message.MessageDIFContext;
import tasks.message.MessageDIFLog;
import tasks.message.MessageDIFRequest;
import tasks.message.MessageTaskContext;
import tasks.message.QueryMessage;
import tasks.message.plugin.MessageManagerPlugin;

import util.reflection.ClassUtil;

/**
 * Message Driven Bean implementation class DIFTasksMessageBean
 */
public class DIFTasksMessageBean  implements DIFTasksInterface<MessageDIFRequest, MessageTaskContext, MessageDIFContext>, MessageDrivenBean, MessageListener{
	
	// mensagens de erro para o utilizador
	public final static String MENSAGEM_SUBSCRICAO_INVALIDA = "Para poder utilizar esta Consulta, deve efectuar a sua subscricao.";
	/**
	 * Most of these texts are passed as the user-facing argument of a DIFMessageException thrown
	 * in this class; sendUserErrorMessage then sends exception.getUserMessage() back to the
	 * sender.
	 */
	public final static String MENSAGEM_UTILIZADOR_NAO_REGISTADO = "Para poder efectuar consultas no canal @nome_canal, deve primeiro registar-se.";
	public final static String MENSAGEM_CANAL_CONSULTA_INDISPONIVEL = "A Consulta que indicou nao se encontra disponivel.";
	public final static String MENSAGEM_ACESSO_SUSPENSO = "Nao tem permissoes para visualizar este servico, o seu acesso esta suspenso";
	public final static String MENSAGEM_PERFIL_INVALIDO = "O seu perfil de utilizador nao lhe permite o acesso a esta Consulta.";
	public final static String MENSAGEM_CODIGO_NAO_ESPECIFICADO = "Por favor especifique o codigo da Consulta pretendida.";
	public final static String MENSAGEM_ERRO_GENERICO = "Ocorreu um erro. Por favor contacte os servicos da Instituicao.";
	
	private static final long		serialVersionUID		= 1L;
	/**
	 * Set by the container through setMessageDrivenContext; onMessage uses it only to call
	 * setRollbackOnly on unexpected failures.
	 */
	private transient MessageDrivenContext messageDrivenContext;
	private final boolean sendToUserConfig = true;
	 
	/**
	 * Validate the application data
	 * @see controller.DIFTasksInterface#aplicationValidation(tasks.BaseDIFContext)
	 */
	public boolean aplicationValidation(MessageDIFContext difCtx) throws DIFException{
		// Always returns true, and onMessage does not call it.
		return true;
	}
	
	/**
	 * @see controller.DIFTasksInterface#authenticate(tasks.BaseDIFContext)
	 */
	public boolean authenticate(MessageDIFContext difCtx) throws DIFException{
	    // The order of checks matters: a logged-out user fails first with a plain DIFException
	    // that carries no user text, so only logged-in users can receive the suspension message.
	    boolean userLogged = false;
		DIFTrace difTrace = difCtx.getDIFTrace();
		difTrace.doTrace("..CheckUserPasswd",3);
		DIFUserInterface user = difCtx.getDIFUser();
		
		//if user not logged throw exception
		if (!user.isUserLogged()){
		    //throw exception
            throw new DIFException("Erro a efectuar o login.",null,1);
		}
		if (user.isSuspended()){
		    //throw exception
            throw new DIFMessageException("N\u00e3o tem permiss\u00f5es para visualizar este servi\u00e7o, o seu acesso est\u00e1 suspenso", MENSAGEM_ACESSO_SUSPENSO, 1);
		}
        /* Check user*/
        if ((userLogged=user.isUserLogged()))
        {
        	//remove request from context so it can be garbage collected
        	difCtx.removeProperty(BaseDIFContext.DIF_REQUEST);
        }

		// Returns true whenever it returns normally; every failure is an exception, never false.
		return userLogged;
	}
	
	/**
	 * @see controller.DIFTasksInterface#authorise(tasks.BaseDIFContext)
	 */
	public void authorise(MessageDIFContext difCtx) throws DIFException{
		MessageDIFRequest		request = difCtx.getDIFRequest();				
		DIFUserInterface		difUser = difCtx.getDIFUser();
		
		UsersChannelFactory usersChannelFactory;
		QueryFactory queryFactory;
		ChannelFactory channelFactory; 
		UsersData user;
		ChannelData channel;
		QueriesData query;
		QuerySubscriptionsData subscription;
		ChannelData subscribedChannel;
		
		// Factories are obtained from their static homes on each call, not cached in the bean.
		usersChannelFactory = UsersChannelFactoryHome.getFactory();
		queryFactory = QueryFactoryHome.getFactory();
		channelFactory = ChannelFactoryHome.getFactory();
		
		try {
			// Three lookups keyed by the request: the query by its code, the channel by the
			// message manager name, and the channel user by the sender identifier.
			query = queryFactory.getQueryByCode(request.getMessageRequestCode());
			channel = channelFactory.getChannelByName(request.getMessageManager());
			user = usersChannelFactory.getChannelByIdentifier(request.getUserIdentifier()); 
			
			//validate that the authenticated user belongs to the group authorised for the query
			if (!difUser.hasGroup(new Short(query.getGroupId()))){
				//throw exception
				throw new DIFMessageException("The user is not a member of the group authorized for the query. UserId: "+user.getUserId(), MENSAGEM_PERFIL_INVALIDO , 2);
			}	
			
			// The subscription is keyed by the authenticated DIF user id as a string, while the
			// channel check below uses the channel user's id from the lookup above.
			subscription = queryFactory.getQuerySubscriptionByUserQueryChannel(difUser.getId().toString(), query.getQueryId(), channel.getId());
			
			subscribedChannel = channelFactory.getQueryUserChannel(query.getQueryId(), channel.getId(), user.getUserId());
			
			// se o utilizador nao esta subscrito pode efectuar consultas nem se o canal e
			// admitido para esta consulta
			if(subscription == null){
				throw new DIFMessageException("The user doesnt have a valid subscription for the query. UserId: "+user.getUserId(), MENSAGEM_SUBSCRICAO_INVALIDA , 2);
			}else if(subscribedChannel == null){
				throw new DIFMessageException("A consulta nao esta disponivel no canal pretendido.", MENSAGEM_CANAL_CONSULTA_INDISPONIVEL , 2);
			}
			
			// The PIN check runs only when pinRequired equals "true" ignoring case, so "TRUE" also
			// enables it; null or any other value skips it.
			if(query.getPinRequired() != null && query.getPinRequired().compareToIgnoreCase("true") == 0){
				String userPin = user.getPincode();
				String messagePin;
				char[] terminators = new char[]{' ', '\n', '\r'};
				
				//valida se o pin existe na mensagem
				messagePin = this.parsePinCode(request.getContent(), terminators);
				
				// Case-sensitive exact match. A bad PIN raises a plain DIFException with no user
				// text, so onMessage takes the rollback path rather than replying.
				if((messagePin == null) || (messagePin.compareTo(userPin) != 0)){
					throw new DIFException("Specified pin is not valid. UserId: "+user.getUserId(), null , 2);
				}
			}
			
		} catch (SQLException e) {
			// Only SQLException is converted here; other runtime failures propagate unchanged.
			throw new DIFMessageException("Error retreaving data to validate user request. UserId: "+request.getUserIdentifier(), MENSAGEM_ERRO_GENERICO, 2);
		} 
	}
	
	/**
	 * @see controller.DIFTasksInterface#beginExecution(tasks.BaseDIFContext)
	 */
	public void beginExecution(MessageDIFContext difCtx) throws DIFException{
	    //retrieve request from context
		MessageDIFRequest		request=difCtx.getDIFRequest();
		
		// The request code is checked before the user identifier. A missing code is reported to
		// the user, while a missing identifier raises a plain DIFException without user text.
		if (request.getMessageRequestCode() == null){//request not supplied or invalid
			throw new DIFMessageException("Message Request Code not specified or invalid.", MENSAGEM_CODIGO_NAO_ESPECIFICADO, 5);
		}
		
		
		if (request.getUserIdentifier() == null){//request not supplied or invalid
			throw new DIFException("User identification not specified or invalid.",null, 5);
		}
	}
	
	
	/**
	 * @see controller.DIFTasksInterface#beginLog(tasks.BaseDIFContext, boolean)
	 */
	public void beginLog(MessageDIFContext difCtx, boolean executionStatus) throws DIFException{
		// Maps the flag to the "OK"/"ERROR" status label that createLog receives.
		difCtx.getDIFLog().createLog((executionStatus)?"OK":"ERROR");
			
	}
	
	
	/**
	 * Container lifecycle hooks; the bean holds no resources to set up or release.
	 */
	public void ejbCreate(){
		
	}
	
	public void ejbRemove(){
		
	}
	
	/**
	 * @see controller.DIFTasksInterface#endExecution(tasks.BaseDIFContext, boolean)
	 */
	public void endExecution(MessageDIFContext difCtx, boolean executionStatus) throws DIFException{
		DIFTrace difTrace = difCtx.getDIFTrace();
		difTrace.doTrace("...End Execution with status : "+executionStatus);
	}
	
	/**
	 * @see controller.DIFTasksInterface#endLog(tasks.BaseDIFContext, java.lang.String, java.lang.String)
	 */
	public void endLog(MessageDIFContext difCtx, String status, String message) throws DIFException{
		// Updates the log entry opened by beginLog; onMessage passes a null message.
		MessageDIFLog log = difCtx.getDIFLog();
		log.updateLog(status, message);
	}
	
	/**
	 * @see controller.DIFTasksInterface#executeBusinessLogic(tasks.BaseDIFContext)
	 */
	public void executeBusinessLogic(MessageDIFContext difCtx) throws DIFException{
	    
		MessageDIFRequest 		request=null;
		DIFTrace 				difTrace;
		
		QueriesData query = null;
		QueryFactory queryFactory;
		MessageBusinessLogic msgBO = null;
		
		try {
			request = difCtx.getDIFRequest();
			difTrace = difCtx.getDIFTrace();
			
			queryFactory = QueryFactoryHome.getFactory();
			query =  queryFactory.getQueryByCode(request.getMessageRequestCode());
			
			// The handler class name is stored on the query record. A name that does not implement
			// MessageBusinessLogic fails the cast, and the catch below wraps that failure.
			msgBO = (MessageBusinessLogic)ClassUtil.createNewInstance(query.getQueryHandler());
			
			// The task context must be set before init, and run is only attempted after init
			// returns true.
			msgBO.setContext(difCtx.getTaskContext());
			
			difTrace.doTrace("..init",3);
			if (!msgBO.init()){
				difTrace.doTrace("....init failed.",1);
				throw new DIFException("Task init failed.", null, 8);
			}
			difTrace.doTrace("..run",3);
			if (!msgBO.run()){
				difTrace.doTrace("....run failed.",1);
				throw new DIFException("Task run failed.", null, 8);
			}
		} catch (Exception e) {
			// Every failure, including the init/run DIFExceptions just thrown, is rewrapped with
			// MENSAGEM_ERRO_GENERICO. onMessage therefore handles it on the DIFMessageException
			// path, without a rollback.
			throw new DIFMessageException("Erro a executar a task.", MENSAGEM_ERRO_GENERICO, e, 8);
		} 
		
	}
	
	/**
	 * @see controller.DIFTasksInterface#getMessages(tasks.BaseDIFContext)
	 */
	public void getMessages(MessageDIFContext difCtx) throws DIFException{
	}
	
    /**
     * Drives the whole pipeline for one message. The steps run in this order:
     * prePipelineExecution, beginExecution, authenticate, authorise, beginLog, getMessages,
     * executeBusinessLogic, endLog, endExecution, publishResults, then acknowledge.
     */
    @Override
    public void onMessage(Message msg) {
        MessageDIFContext difCtx = null;
        boolean status = true;
        DIFTrace difTrace;
        
        try {
            //retrieve context needed to the pipeline
            difCtx = prePipelineExecution(msg);
            difTrace = difCtx.getDIFTrace();
            
            // call pipeline phases
            difTrace.doTrace("Begin Execution", 3);
            //do the necessary stuff to begin execution - validates controller specific data
            beginExecution(difCtx);
                         
            if(status) {
                authenticate(difCtx);
            }
            if(status) {
                difTrace.doTrace("Authorise", 3);
                authorise(difCtx);
                
            }
            difTrace.doTrace("Begin Log", 3);
            //prepare log
            beginLog(difCtx, status);
            getMessages(difCtx);
            
            // Business Logic
            if(status) {
                difTrace.doTrace("Execute Business Logic", 3);
                try{
                    executeBusinessLogic(difCtx);
                }catch(TaskException e){            
                    throw new DIFException("A critical error occured while executing the task.", e, 8);
                }
 
            }
            difTrace.doTrace("End Log", 3);
            String logStatus = (status) ? "OK" : "ERROR";
            //do the necessary stuff after the controller execution
            endLog(difCtx, logStatus, null);
            
            difTrace.doTrace("End Execution", 3);
            endExecution(difCtx, status);
            
            difTrace.doTrace("Publish Results", 3);
            publishResults(difCtx, null);
            
            // Acknowledged only after the reply has been sent, so any earlier exception skips it.
            msg.acknowledge();
            difTrace.doTrace("End of execution", 3);
            
        }catch(DIFMessageException me) {
            
            // This path never calls setRollbackOnly; the user is told only when the exception asks
            // for it.
            if (me.isSendToUser()){
                try {
                    // The QueryMessage is read again from the raw message because difCtx is still
                    // null when prePipelineExecution itself failed.
                    QueryMessage qMessage = (QueryMessage) ((ObjectMessage) msg).getObject(); 
                    sendUserErrorMessage(me, qMessage);    
                }catch (Exception internalException) {
                    // Errors while sending the error reply are printed and swallowed so nothing
                    // escapes onMessage.
                    internalException.printStackTrace();
                }
            }     
        } catch(Exception e) {
            e.printStackTrace();
            //Log message failure 
            if (difCtx != null){
                difCtx.getDIFTrace().doTrace("An error occured while executing the request. Rolling back the message process.", 3);
            }
            // Reached by plain DIFExceptions (login failure, bad PIN, missing identifier, wrong
            // message type) and by any other unexpected exception.
            messageDrivenContext.setRollbackOnly();
            
        }finally{
            // Runs on every path once a context was built, including after failures.
            if (difCtx != null){
                 
                //cleanup the context to free as much memory as possible
                difCtx.dispose();
                difCtx = null;
            }
        }
    }
	
	/*Parse the pin from the message content*/
	private String parsePinCode(String messageContent, char[] pinTerminators) throws NullPointerException{
		// Extracts the PIN as the text before the earliest terminator. It returns null if any
		// terminator appears in the first four characters. With no terminator at all, the whole
		// content is returned. Example: "1234 saldo" has a space at 4, so the result is "1234".
		// "12 x" has a space at 2, so tPos becomes -1 and the result is null. "987654" returns
		// "987654".
		String retValue = null;
		int tPos;
		
		if((messageContent != null) && (messageContent.length() > 0)){
			tPos = messageContent.length();
			
			if((pinTerminators != null) && (pinTerminators.length > 0)){
				for(int cIndex = 0; cIndex < pinTerminators.length; cIndex++){
					int tmpTPos = messageContent.indexOf(pinTerminators[cIndex]);
					
					// A terminator at index 4 or later is a candidate end; the smallest index
					// among all terminators wins.
					if(tmpTPos >= 4){
						if(tmpTPos < tPos){
							tPos = tmpTPos;
						}
					}else if(tmpTPos != -1){
						tPos = -1;
						// Pushing the index past the array length ends the loop at once, keeping
						// tPos at -1.
						cIndex = pinTerminators.length + 1;
					}
				}
			}
			
			// tPos starts at the content length (at least 1) and is only lowered to -1 or to an
			// index of 4 or more. This test therefore rejects only the -1 case.
			if(tPos > 0){
				retValue = messageContent.substring(0, tPos);
			}
		}
		
		return retValue;
	}
	
	/**
	 * Builds the pipeline context from the message. The user id comes from the channel user
	 * registered for the message's sender.
	 */
	public MessageDIFContext prePipelineExecution(Message objMessage) throws DIFException{
        
            // Thrown before the try block, so it stays a plain DIFException and onMessage rolls
            // the message back.
            if (!(objMessage instanceof ObjectMessage)) {
                throw new DIFException("Message format incorrect, not instance of 'ObjectMessage'", null, 0);
            }
            
            try {
                QueryMessage qMessage = (QueryMessage) ((ObjectMessage) objMessage).getObject();
                
                UsersChannelFactory usersChannelfactory = UsersChannelFactoryHome.getFactory();
                Long userId = null;
                
                try {
                    userId = new Long(usersChannelfactory.getChannelByIdentifier(qMessage.getSender()).getUserId());
                }catch(Exception e) {
                    throw new DIFMessageException("Error getting user id. ("+qMessage+")", MENSAGEM_ERRO_GENERICO, e, 0);
                }
                
                return new MessageDIFContext(qMessage, userId);    
            }catch(Exception e){
                // Also catches the DIFMessageException thrown just above. The caller always sees
                // this outer message, with the original failure as its cause.
                throw new DIFMessageException("An error occured while preparing request.", MENSAGEM_ERRO_GENERICO, e, 0);
            }
	}
	
	/**
	 * Send result to the user
	 * @see controller.DIFTasksInterface#publishResults(tasks.BaseDIFContext,String)
	 */
	public void publishResults(MessageDIFContext difCtx, String view) throws DIFException{
		// Replies to the single destination given by the request's user identifier. The plugin
		// class is taken from the channel named by the message manager, and the body from the
		// output handler's "body" attribute.
		DIFTrace difTrace = difCtx.getDIFTrace();
		
		try {
			MessageDIFRequest request = difCtx.getDIFRequest();
			String[] destinations = new String[]{request.getUserIdentifier()};
					
			difTrace.doTrace("Getting the manager.");
			MessageManagerPlugin msgManager = null;
			ChannelFactory channelFactory = ChannelFactoryHome.getFactory();
			ChannelData channel = channelFactory.getChannelByName(request.getMessageManager());
			msgManager = (MessageManagerPlugin)ClassUtil.createNewInstance(channel.getPluginClass());
			
			String messageBody = difCtx.getOutputHandler().getAttribute("body");
			
			difTrace.doTrace("Sending the message.");
			ChannelMessage message = new ChannelMessage();
			message.setDestinations(destinations);
			message.setBody(messageBody);
			msgManager.sendMessage(message);
			difTrace.doTrace("Message sent.");
		} catch (Exception e) {
			difTrace.doTrace("Error while sending the message.");
			// Failures to send surface as DIFMessageException, so onMessage neither acknowledges
			// nor rolls back the message.
			throw new DIFMessageException("Error while sending the message.", MENSAGEM_ERRO_GENERICO, e, 9);
		}
	}
	
	/*Send error message to the user*/
	private void sendUserErrorMessage(DIFMessageException exception, QueryMessage qMessage) throws Exception{
        // Uses only the raw QueryMessage's sender and channel name, so it works even when no
        // context could be built.
        String[] destinations = new String[]{qMessage.getSender()};
        ChannelMessage message = new ChannelMessage();
        MessageManagerPlugin msgManager;
        String channelName = qMessage.getChannelName();
        
        message.setDestinations(destinations);
        message.setBody(exception.getUserMessage());
        
        ChannelFactory channelFactory = ChannelFactoryHome.getFactory();
        ChannelData channel = channelFactory.getChannelByName(channelName);
        msgManager = (MessageManagerPlugin)ClassUtil.createNewInstance(channel.getPluginClass());
        
        msgManager.sendMessage(message);
	}
	@Override
	public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext) throws EJBException {
		this.messageDrivenContext = messageDrivenContext;
		
	}

}
