/*
 * Retrofit interface for a users REST API; every call is asynchronous and delivers its result to a
 * Callback. Most calls address a user by numeric id in the path, while lookup and login use the
 * email. Apps and devices nest under a user. Bodies such as User, Message, App and Device are
 * serialized by Retrofit's converter.
 */
package com.rallevia.smartsiddur.model;

import com.rallevia.smartsiddur.model.response.MessageResponse;
import com.rallevia.smartsiddur.model.response.UserResponse;
import com.rallevia.smartsiddur.model.response.UsersResponse;
import com.rallevia.smartsiddur.model.user.App;
import com.rallevia.smartsiddur.model.user.Device;
import com.rallevia.smartsiddur.model.user.Message;
import com.rallevia.smartsiddur.model.user.User;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UsersService {
	@POST("/users")
	void signUp(@Body
	            User user,
	            Callback<UserResponse> callback
	);

	/**
	 * The last path segment is always 1 whatever the arguments; the message travels as the body.
	 */
	@POST("/users/{id}/messages/1")
	void sendMessage(@Path("id")
	                 long userId,
	                 @Body
	                 Message message,
	                 Callback<MessageResponse> callback
	);

	/**
	 * Devices nest under a user's app, so both ids are path segments; deleteDevice adds the device
	 * id as a third.
	 */
	@POST("/users/{id}/apps/{app_id}/device")
	void addDevice(@Path("id")
	               long userId,
	               @Path("app_id")
	               long appId,
	               @Body
	               Device device,
	               Callback<UserResponse> callback
	);

	@POST("/users/{id}/apps")
	void registerApp(@Path("id")
	                 long userId,
	                 @Body
	                 App app,
	                 Callback<UserResponse> callback
	);

	@DELETE("/users/{id}/apps/{app_id}/device/{device_id}")
	void deleteDevice(@Path("id")
	                  long userId,
	                  @Path("app_id")
	                  long appId,
	                  @Path("device_id")
	                  long deviceId,
	                  Callback<UserResponse> callback
	);

	/**
	 * The email is placed in the path as a segment and encoded by Retrofit.
	 */
	@GET("/users/email/{email}")
	void getUserByEmail(@Path("email")
	                    String email,
	                    Callback<UserResponse> callback
	);

	/**
	 * Form-encoded POST: the email goes in the path, and the password travels as the password form
	 * field in the body rather than in the URL.
	 */
	@FormUrlEncoded
	@POST("/users/{email}/auth")
	void login(@Path("email")
	           String email,
	           @Field("password")
	           String password,
	           Callback<UserResponse> callback
	);

	/**
	 * Fetches all users in one response, with no paging parameters.
	 */
	@GET("/users")
	void getAllUsers(Callback<UsersResponse> callback);

	/**
	 * Answers with a UsersResponse, unlike the other single-user calls.
	 */
	@DELETE("/users/{id}")
	void deleteUser(@Path("id")
	                long userId,
	                Callback<UsersResponse> callback
	);

	@GET("/users/{id}/messages")
	void getMessages(@Path("id")
	                 long userId,
	                 Callback<MessageResponse> callback
	);

	/**
	 * Sends the whole User object as the body for the user with the given id.
	 */
	@PUT("/users/{id}")
	void updateUser(@Path("id")
	                long userId,
	                @Body
	                User user,
	                Callback<UserResponse> callback
	);
}
