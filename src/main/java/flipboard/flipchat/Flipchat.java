/*
 * Wraps the Layer messaging SDK in RxJava streams of the app's own chat models (FLConversation,
 * FLMessage, FLParticipant). One shared static LayerClient is connected and authenticated through
 * the cached clientObservable, and every public operation flatMaps over it, so setup happens on
 * first use and the result is replayed afterwards. Layer change events are published once as the
 * shared changes stream, narrowed to newly inserted supported messages and then to notifications
 * from other users. Converter functions build model objects from Layer conversations, messages and
 * user ids. Send, delete and create operations watch the changes stream until the affected object
 * reports the expected state.
 */
package flipboard.flipchat;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerProgressListener;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.flapresponse.LayerTokenResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.Memoizer;
import flipboard.toolbox.rx.PairZipper;
import flipboard.toolbox.rx.WaitOperator;
import flipboard.util.ObserverAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OperatorPublish;
import rx.internal.operators.OperatorZipIterable;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public final class Flipchat {
	/**
	 * Packed ARGB ints; getOrCreateConversation picks one at random for each new conversation and
	 * stores it as "#RRGGBB" metadata under "color", which the converters read back with
	 * Color.parseColor.
	 */
	public static final int[] chatColors = new int[] {
			-8274595,
			-10642755,
			-12403295,
			-933558,
			-1864448,
			-12359290,
			-5159304,
			-12359035
	};

	/**
	 * Only messages whose first part has one of these types reach the messages stream or
	 * getMessages; messageConverter builds an FLMessage for exactly these two and returns null for
	 * any other type.
	 */
	static final List<String> mimeTypes = Arrays.asList("text/plain", "flipboard/item");

	/**
	 * Created lazily by createClient and shared by every stream and operation in this class.
	 */
	static LayerClient client;

	public static void createClient() {
		// The null check lets initialize and each clientObservable subscription call this freely
		// while only one client is ever built; the configured sender id enables cloud push
		// delivery.
		if (client == null) {
			LayerClient.Options options = new LayerClient.Options();
			options.googleCloudMessagingSenderId(FlipboardManager.instance.getConfigSetting().GoogleNotificationSenderID);
			client = LayerClient.newInstance(FlipboardApplication.instance, "", options);
		}
	}

	/**
	 * Creates the client and presents each incoming message once: the screen in front shows it,
	 * and with no screen in front the system notification is posted.
	 */
	public static void initialize() {
		createClient();
		// Guarding on presenter keeps repeated initialize calls from adding a second subscriber
		// and showing each notification twice.
		if (presenter == null) {
			// Observed on the main thread because the current activity's UI is touched.
			presenter = notifications.observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<Notification>() {
				@Override
				public void onNext(Notification notification) {
					FlipboardActivity activity = FlipboardManager.instance.currentActivity;
					if (activity != null) {
						activity.showMessageNotification(notification);
					} else {
						// Only the raw Layer message and the conversation id are passed to the
						// service, not the converted models.
						FlipboardApplication.instance.startService(NotificationPresenterService.createIntent(FlipboardApplication.instance, notification.message.message, notification.conversation.id));
					}
				}
			});
		}
	}

	/**
	 * While this subscription lives, the notifications, messages and changes refCounts stay above
	 * zero, so the Layer event listener stays registered.
	 */
	static Subscription presenter;

	/**
	 * Runs on the io scheduler; cache() means the body below executes for the first subscriber
	 * only, and later subscribers get the replayed client or the replayed terminal error.
	 */
	static Observable<LayerClient> clientObservable = Observable.create(new Observable.OnSubscribe<LayerClient>() {
		@Override
		public void call(final Subscriber<? super LayerClient> subscriber) {
			subscriber.onStart();

			createClient();

			// Connection events drive authentication: a new connection starts authenticate(),
			// while a disconnect or connection error ends the subscriber with an error.
			client.registerConnectionListener(new LayerConnectionListener() {
				@Override
				public void onConnectionConnected(LayerClient layerClient) {
					layerClient.authenticate();
				}

				@Override
				public void onConnectionDisconnected(LayerClient layerClient) {
					subscriber.onError(new IllegalStateException("Layer connection lost"));
				}

				@Override
				public void onConnectionError(LayerClient layerClient, LayerException e) {
					subscriber.onError(e);
				}
			});

			// Emitting the client and completing here is what releases every waiting flatMap in
			// this class.
			client.registerAuthenticationListener(new LayerAuthenticationListener() {
				@Override
				public void onAuthenticated(LayerClient layerClient, String s) {
					subscriber.onNext(layerClient);
					subscriber.onCompleted();
				}

				@Override
				public void onDeauthenticated(LayerClient layerClient) {

				}

				@Override
				public void onAuthenticationChallenge(LayerClient layerClient, String s) {
					// The challenge string is exchanged with the app's server for an identity
					// token, which answers the challenge; if that request fails, the whole client
					// stream fails.
					FlapClient.getNetwork().authenticateWithLayer(s).subscribe(new Subscriber<LayerTokenResponse>() {
						@Override
						public void onNext(LayerTokenResponse tokenResponse) {
							layerClient.answerAuthenticationChallenge(tokenResponse.token);
						}

						@Override
						public void onError(Throwable e) {
							subscriber.onError(e);
						}

						@Override
						public void onCompleted() {

						}
					});
				}

				@Override
				public void onAuthenticationError(LayerClient layerClient, LayerException e) {
					subscriber.onError(e);
				}
			});

			// Disconnects the client when this subscriber is unsubscribed.
			subscriber.add(Subscriptions.create(new Action0() {
				@Override
				public void call() {
					client.disconnect();
				}
			}));

			// An unauthenticated client starts the listener-driven flow above; an authenticated
			// one is connected if needed and delivered immediately without waiting for the
			// connection.
			if (!client.isAuthenticated()) {
				client.authenticate();
			} else {
				if (!client.isConnected()) {
					client.connect();
				}
				subscriber.onNext(client);
				subscriber.onCompleted();
			}
		}
	}).subscribeOn(Schedulers.io()).cache();

	/**
	 * publish plus refCount shares one Layer event listener among all subscribers: it is
	 * registered when the first subscriber arrives and removed after the last leaves. Events are
	 * buffered because Layer delivers them on its own background thread regardless of demand.
	 */
	public static final Observable<LayerChange> changes = OperatorPublish.create(
			Observable.create(new Observable.OnSubscribe<LayerChange>() {
				@Override
				public void call(final Subscriber<? super LayerChange> subscriber) {
					subscriber.onStart();
					// The event listener can only be registered once the client is authenticated,
					// so registration happens inside onNext.
					final Subscription subscription = clientObservable.subscribe(
							new Subscriber<LayerClient>() {
								@Override
								public void onNext(LayerClient layerClient) {
									// forward every Layer change event to the subscriber until it unsubscribes
									final LayerChangeEventListener listener = new LayerChangeEventListener.BackgroundThread() {
										@Override
										public void onEventAsync(LayerChangeEvent layerChangeEvent) {
											// One Layer event may carry several changes; each is
											// emitted separately in the order Layer lists them.
											for (LayerChange change : layerChangeEvent.getChanges()) {
												subscriber.onNext(change);
											}
										}
									};
									layerClient.registerEventListener(listener);
									// Ties listener removal to this subscriber, so dropping the
									// last refCount subscriber stops event delivery.
									subscriber.add(Subscriptions.create(new Action0() {
										@Override
										public void call() {
											layerClient.unregisterEventListener(listener);
										}
									}));
								}

								@Override
								public void onError(Throwable e) {
									// Setup failures end the change stream; completion of the
									// client stream is ignored because changes keep flowing after
									// the client has been delivered.
									subscriber.onError(e);
								}

								@Override
								public void onCompleted() {

								}
							}
					);
					subscriber.add(Subscriptions.create(new Action0() {
						@Override
						public void call() {
							subscription.unsubscribe();
						}
					}));

				}
			}
			).subscribeOn(Schedulers.io())).refCount().onBackpressureBuffer();

	/**
	 * Keeps only insertions of message objects, so edits and deletions of messages never appear
	 * here.
	 */
	static final Observable<Message> messages = OperatorPublish.create(changes
					.filter(new Func1<LayerChange, Boolean>() {
						@Override
						public Boolean call(LayerChange layerChange) {
							return layerChange.getObjectType() == LayerObject.Type.MESSAGE && layerChange.getChangeType() == LayerChange.Type.INSERT;
						}
					})
					.map(new Func1<LayerChange, Message>() {
						@Override
						public Message call(LayerChange layerChange) {
							return (Message)layerChange.getObject();
						}
					})
					.filter(new Func1<Message, Boolean>() {
						@Override
						public Boolean call(Message message) {
							// Only the first part is inspected, which presumes every message has
							// at least one part.
							return mimeTypes.contains(message.getMessageParts().get(0).getMimeType());
						}
					})
	).refCount().onBackpressureBuffer();

	/**
	 * Each new message is converted together with its conversation and the two are zipped into a
	 * Notification; flatMap lets conversions finish out of order, so notifications may arrive in a
	 * different order than the messages.
	 */
	public static final Observable<Notification> notifications = OperatorPublish.create(messages
					.flatMap(new Func1<Message, Observable<Notification>>() {
						@Override
						public Observable<Notification> call(final Message message) {
							return Observable.zip(Observable.just(message).flatMap(messageConverter), Observable.just(message.getConversation()).flatMap(Flipchat.conversationConverter), new Func2<FLMessage, FLConversation, Notification>() {
								@Override
								public Notification call(FLMessage flMessage, FLConversation flConversation) {
									return new Notification(flConversation, flMessage);
								}
							});
						}
					})
					.filter(new Func1<Notification, Boolean>() {
						@Override
						public Boolean call(Notification notification) {
							// Messages written by the current user are dropped, so sending a
							// message never notifies its own sender.
							return !notification.message.author.equals(FLParticipant.me());
						}
					})

	).refCount().onBackpressureBuffer();

	/**
	 * Two branches run in parallel and zip waits for both: one resolves the participant ids into a
	 * conversation with id and color, the other converts the last message, which is then attached
	 * to the conversation.
	 */
	static Func1<Conversation, Observable<FLConversation>> conversationConverter = new Func1<Conversation, Observable<FLConversation>>() {
		@Override
		public Observable<FLConversation> call(final Conversation conversation) {
			return Observable.zip(Observable.just(conversation.getParticipants()).flatMap(participantsConverter).map(new Func1<List<FLParticipant>, FLConversation>() {
				@Override
				public FLConversation call(List<FLParticipant> participants) {
					FLConversation flConversation = new FLConversation();
					flConversation.id = conversation.getId().toString();
					// Parses the "#RRGGBB" string written by getOrCreateConversation; for example
					// "#FF0010" becomes the opaque int for red 255, green 0, blue 16.
					flConversation.color = Color.parseColor((String) conversation.getMetadata().get("color"));
					flConversation.participants = participants;
					return flConversation;
				}
			}), Observable.just(conversation.getLastMessage()).flatMap(messageConverter), new Func2<FLConversation, FLMessage, FLConversation>() {
				@Override
				public FLConversation call(FLConversation flConversation, FLMessage flMessage) {
					flConversation.lastMessage = flMessage;
					return flConversation;
				}
			});
		}
	};

	/**
	 * Fetches the first part's content and resolves the sender's profile, then zips the two into
	 * an FLMessage; the inner cache() lets repeated subscribers to the returned observable share
	 * one download and one lookup.
	 */
	static Func1<Message, Observable<FLMessage>> messageConverter = Memoizer.memoize(new Func1<Message, Observable<FLMessage>>() {
		@Override
		public Observable<FLMessage> call(final Message message) {
			return Observable.zip(Observable.create(new Observable.OnSubscribe<MessagePart>() {
				@Override
				public void call(final Subscriber<? super MessagePart> subscriber) {
					MessagePart part = message.getMessageParts().get(0);
					subscriber.onStart();
					// Content already on the device is emitted at once; otherwise the part is
					// downloaded and emitted when the download completes, or the download error is
					// passed on.
					if (part.getData() != null) {
						subscriber.onNext(part);
						subscriber.onCompleted();
					} else {
						// the content has not been fetched yet, download it first
						part.download(new LayerProgressListener() {
							@Override
							public void onProgressStart(MessagePart messagePart, Operation operation) {

							}

							@Override
							public void onProgressUpdate(MessagePart messagePart, Operation operation, long l) {

							}

							@Override
							public void onProgressComplete(MessagePart messagePart, Operation operation) {
								subscriber.onNext(messagePart);
								subscriber.onCompleted();
							}

							@Override
							public void onProgressError(MessagePart messagePart, Operation operation, Throwable throwable) {
								subscriber.onError(throwable);
							}
						});
					}
				}
			}), Observable.just(Collections.singletonList(message.getSender().getUserId())).flatMap(participantsConverter), new Func2<MessagePart, List<FLParticipant>, FLMessage>() {
				@Override
				public FLMessage call(MessagePart part, List<FLParticipant> participants) {
					// Text bytes are decoded with the platform default charset; item bytes are
					// parsed as JSON into a FeedItem. The sender list always has one id, so
					// participants.get(0) is the sender.
					switch (part.getMimeType()) {
						case "text/plain":
							return new FLMessage(message.getId().toString(), participants.get(0), new String(part.getData()), null);
						case "flipboard/item":
							return new FLMessage(message.getId().toString(), participants.get(0), null, JsonSerializationWrapper.fromJson(part.getData(), FeedItem.class));
					}
					return null;
				}
			}).cache();
		}
	});

	/**
	 * Sends one user-info request for the whole id list, flattens the returned items into
	 * participants with name, avatar and section link, then assigns ids by position: for ids
	 * ["a","b"] and items [X,Y], X gets "a" and Y gets "b". Pairing stops at the shorter of the
	 * two, and toList collects the result into one list that cache() replays.
	 */
	static Func1<List<String>, Observable<List<FLParticipant>>> participantsConverter = Memoizer.memoize(new Func1<List<String>, Observable<List<FLParticipant>>>() {
		@Override
		public Observable<List<FLParticipant>> call(List<String> participants) {
			return FlapClient.getNetwork().publicUserInfo(participants).map(new Func1<SectionListItem, List<SectionListItem>>() {
				@Override
				public List<SectionListItem> call(SectionListItem sectionListItem) {
					return sectionListItem.items;
				}
			}).concatMap(new Func1<List<SectionListItem>, Observable<SectionListItem>>() {
				@Override
				public Observable<SectionListItem> call(List<SectionListItem> sectionListItems) {
					return Observable.from(sectionListItems);
				}
			}).map(new Func1<SectionListItem, FLParticipant>() {
				@Override
				public FLParticipant call(SectionListItem result) {
					FLParticipant flp = new FLParticipant();
					flp.name = result.title;
					flp.avatar = result.image.smallURL;
					flp.sectionLink = (String)result.remoteid;
					return flp;
				}
			}).lift(new OperatorZipIterable<>(participants, new Func2<FLParticipant, String, FLParticipant>() {
				@Override
				public FLParticipant call(FLParticipant flParticipant, String s) {
					flParticipant.id = s;
					return flParticipant;
				}
			})).toList().cache();
		}
	});

	/**
	 * Emits true once a change arrives after which the conversation reports itself deleted; the
	 * predicate ignores the change's content and only checks the conversation state at each event.
	 */
	public static Observable<Boolean> deleteConversation(final FLConversation conversation) {
		return clientObservable.flatMap(new Func1<LayerClient, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(LayerClient layerClient) {
						final Conversation layerConversation = layerClient.getConversation(Uri.parse(conversation.id));
						// The waiting stream is only built here; flatMap subscribes to it after
						// this function returns, by which time delete has been called.
						Observable<Boolean> result = changes
								.first(new Func1<LayerChange, Boolean>() {
									@Override
									public Boolean call(LayerChange layerChange) {
										return layerConversation.isDeleted();
									}
								})
								.map(new Func1<LayerChange, Boolean>() {
									@Override
									public Boolean call(LayerChange layerChange) {
										return true;
									}
								});
						// Deletes the conversation for every participant, not just locally.
						layerConversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
						return result;
					}
				}
		);
	}

	/**
	 * Nothing is returned, so callers can neither wait on nor cancel the indicator; it is sent
	 * once the client is available.
	 */
	public static void setTyping(final FLConversation conversation, final boolean typing) {
		clientObservable.subscribe(new Action1<LayerClient>() {
			@Override
			public void call(LayerClient layerClient) {
				layerClient.getConversation(Uri.parse(conversation.id)).send(typing ? LayerTypingIndicatorListener.TypingIndicator.STARTED : LayerTypingIndicatorListener.TypingIndicator.FINISHED);
			}
		});
	}

	public static Observable<FLMessage> sendFeedItem(FLConversation conversation, FeedItem item) {
		// The item travels as JSON bytes under the item MIME type, with its title as the push
		// notification text.
		return sendMessage(conversation, JsonSerializationWrapper.toJson(item).getBytes(), "flipboard/item", item.title);
	}

	public static Observable<FLMessage> sendText(FLConversation conversation, String text) {
		// The text is encoded with the platform default charset and also used as the push
		// notification text.
		return sendMessage(conversation, text.getBytes(), "text/plain", text);
	}

	/**
	 * Builds a one-part message with push text, sends it, waits for the first change after which
	 * the message reports itself sent, converts it with messageConverter, and records it as the
	 * conversation's lastMessage.
	 */
	private static Observable<FLMessage> sendMessage(final FLConversation conversation, final byte[] data, final String mimeType, final String pushText) {
		return clientObservable.flatMap(new Func1<LayerClient, Observable<FLMessage>>() {
			@Override
			public Observable<FLMessage> call(LayerClient layerClient) {
				final Conversation layerConversation = layerClient.getConversation(Uri.parse(conversation.id));
				MessageOptions options = new MessageOptions();
				options.pushNotificationMessage(pushText);
				final Message message = layerClient.newMessage(options, new MessagePart[]{layerClient.newMessagePart(mimeType, data)});
				// emits the message once a change shows it has been sent
				Observable<Message> result = changes
						.first(new Func1<LayerChange, Boolean>() {
							@Override
							public Boolean call(LayerChange layerChange) {
								return message.isSent();
							}
						})
						.map(new Func1<LayerChange, Message>() {
							@Override
							public Message call(LayerChange layerChange) {
								return message;
							}
						});
				layerConversation.send(message);
				// Updating lastMessage here lets a conversation list reflect the sent message
				// without waiting for a conversation change event.
				return result.flatMap(messageConverter).doOnNext(new Action1<FLMessage>() {
					@Override
					public void call(FLMessage flMessage) {
						conversation.lastMessage = flMessage;
					}
				});
			}
		});
	}

	/**
	 * Emits the stored history first, then every new supported message for this conversation;
	 * concat starts the live part only after the history part completes, and the result never
	 * completes on its own.
	 */
	public static Observable<FLMessage> getMessages(final FLConversation conversation) {
		return clientObservable.flatMap(new Func1<LayerClient, Observable<FLMessage>>() {
			@Override
			public Observable<FLMessage> call(LayerClient layerClient) {
				Conversation layerConversation = layerClient.getConversation(Uri.parse(conversation.id));
				// Stored messages are converted one at a time with concatMap, so their order
				// matches the list Layer returns.
				List<Message> messageList = layerClient.getMessages(layerConversation);
				return Observable.concat(Observable
						.from(messageList)
						.filter(new Func1<Message, Boolean>() {
							@Override
							public Boolean call(Message message) {
								return mimeTypes.contains(message.getMessageParts().get(0).getMimeType());
							}
						})
						.concatMap(messageConverter)
						.lift(new WaitOperator<FLMessage>()),
						messages
								.filter(new Func1<Message, Boolean>() {
									@Override
									public Boolean call(Message message) {
										// conversation.id holds the string form of Layer's
										// conversation Uri, so parsing it back allows a direct
										// equality check.
										return message.getConversation().getId().equals(Uri.parse(conversation.id));
									}
								})
								.concatMap(messageConverter));
			}
		});
	}

	/**
	 * Replays every existing conversation as an INSERT change, then follows live conversation
	 * changes; both parts pass through conversationFilter before reaching the caller.
	 */
	public static Observable<Change<FLConversation>> getConversationChanges() {
		return clientObservable.flatMap(new Func1<LayerClient, Observable<Change<FLConversation>>>() {
			@Override
			public Observable<Change<FLConversation>> call(LayerClient layerClient) {
				return Observable.concat(
						Observable.from(
								layerClient.getConversations()
						).concatMap(conversationConverter)
								.map(new Func1<FLConversation, Change<FLConversation>>() {
									@Override
									public Change<FLConversation> call(FLConversation conversation) {
										return new Change<>(conversation, Change.Type.INSERT);
									}
								})
								.filter(conversationFilter)
								.lift(new WaitOperator<Change<FLConversation>>()),
						changes
								.filter(new Func1<LayerChange, Boolean>() {
									@Override
									public Boolean call(LayerChange layerChange) {
										return layerChange.getObjectType() == LayerObject.Type.CONVERSATION;
									}
								})
								.concatMap(new Func1<LayerChange, Observable<Pair<FLConversation, Change.Type>>>() {
									@Override
									public Observable<Pair<FLConversation, Change.Type>> call(final LayerChange layerChange) {
										// Pairs the converted conversation with its change type:
										// Layer INSERT and DELETE map directly, and every other
										// type becomes UPDATE.
										return Observable.zip(
												Observable.just((Conversation) layerChange.getObject()).concatMap(conversationConverter),
												Observable.just(layerChange.getChangeType() == LayerChange.Type.INSERT ? Change.Type.INSERT : layerChange.getChangeType() == LayerChange.Type.DELETE ? Change.Type.DELETE : Change.Type.UPDATE),
												new PairZipper<FLConversation, Change.Type>());
									}
								})
								.map(new Func1<Pair<FLConversation, Change.Type>, Change<FLConversation>>() {
									@Override
									public Change<FLConversation> call(Pair<FLConversation, Change.Type> pair) {
										return new Change<>(pair.first, pair.second);
									}
								})
								.filter(conversationFilter));
			}
		});
	}

	/**
	 * Keeps a change only when it carries a conversation with at least two participants; a
	 * conversation whose user lookup returned a single profile is therefore dropped.
	 */
	static Func1<? super Change<FLConversation>, Boolean> conversationFilter = new Func1<Change<FLConversation>, Boolean>() {
		@Override
		public Boolean call(Change<FLConversation> conversationChange) {
			return conversationChange.item != null && conversationChange.item.participants.size() >= 2;
		}
	};

	/**
	 * Reuses the first conversation Layer already has with this participant; otherwise creates one
	 * with a random color and sends an empty placeholder message, then waits until that message is
	 * sent before using its conversation. Both paths produce an FLConversation without
	 * lastMessage.
	 */
	public static Observable<FLConversation> getOrCreateConversation(final String participantId) {
		return clientObservable.flatMap(new Func1<LayerClient, Observable<Conversation>>() {
			@Override
			public Observable<Conversation> call(LayerClient layerClient) {

				List<Conversation> conversationList = layerClient.getConversationsWithParticipants(new String[]{participantId});
				if (conversationList.size() > 0) {
					return Observable.just(conversationList.get(0));
				} else {
					Conversation conversation = layerClient.newConversation(new String[]{participantId});
					// Math.random() is in [0,1), so with eight colors the index is 0 to 7 and
					// never runs past the array.
					int color = chatColors[(int)(Math.random() * chatColors.length)];
					// Each channel is written as two uppercase hex digits; red 255, green 0, blue
					// 16 gives "#FF0010".
					conversation.putMetadataAtKeyPath("color", String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color)));
					// The placeholder's type is not in mimeTypes, so the messages stream,
					// notifications and getMessages all skip it.
					final Message message = layerClient.newMessage(new MessagePart[]{layerClient.newMessagePart("flipboard/ignore", new byte[0])});
					Observable<Message> result = changes
							.first(new Func1<LayerChange, Boolean>() {
								@Override
								public Boolean call(LayerChange layerChange) {
									return message.isSent();
								}
							})
							.map(new Func1<LayerChange, Message>() {
								@Override
								public Message call(LayerChange layerChange) {
									return message;
								}
							});
					conversation.send(message);
					return result.map(new Func1<Message, Conversation>() {
						@Override
						public Conversation call(Message message) {
							return message.getConversation();
						}
					});
				}
			}
		}).concatMap(new Func1<Conversation, Observable<FLConversation>>() {
			@Override
			public Observable<FLConversation> call(final Conversation conversation) {
				return Observable.just(conversation.getParticipants()).flatMap(participantsConverter).map(new Func1<List<FLParticipant>, FLConversation>() {
					@Override
					public FLConversation call(List<FLParticipant> participants) {
						FLConversation flConversation = new FLConversation();
						flConversation.id = conversation.getId().toString();
						flConversation.participants = participants;
						flConversation.color = Color.parseColor((String) conversation.getMetadata().get("color"));
						return flConversation;
					}
				});
			}
		});
	}

	/**
	 * Resolves the conversation by its id Uri and converts it with conversationConverter, so
	 * unlike getOrCreateConversation the result includes the last message.
	 */
	public static Observable<FLConversation> getConversation(final String conversationId) {
		return clientObservable.map(new Func1<LayerClient, Conversation>() {
			@Override
			public Conversation call(LayerClient layerClient) {
				return layerClient.getConversation(Uri.parse(conversationId));
			}
		}).flatMap(conversationConverter);
	}
}
