-- The bundled idiom database (assets/idioms.sqlite), built by build/android.sh.
-- IdiomDatabase reads idioms by position: 0 id, 1 word, 2 mean (HTML), 3 related (JSON array of
-- idiom ids), 4 example (HTML, the idiom in <em>), 5 note, 6 liked, 7 result, 8 cat_id.
PRAGMA user_version = 1;

CREATE TABLE categories (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL
);

CREATE TABLE idioms (
    id INTEGER PRIMARY KEY,
    word TEXT NOT NULL,
    mean TEXT,
    related TEXT DEFAULT '[]',
    example TEXT,
    note TEXT DEFAULT '',
    liked INTEGER DEFAULT 0,
    result INTEGER DEFAULT 0,
    cat_id INTEGER REFERENCES categories(id)
);

INSERT INTO categories (id, title) VALUES
    (1, 'Animals'),
    (2, 'Food'),
    (3, 'Feelings'),
    (4, 'Money');

INSERT INTO idioms (id, word, mean, related, example, cat_id) VALUES
    (1, 'let the cat out of the bag', '<ul><li>to tell a secret without meaning to</li></ul>', '[7]',
        'The party was meant to be a surprise, but her brother <em>let the cat out of the bag</em>.', 1),
    (2, 'hold your horses', '<ul><li>wait a moment</li><li>do not act or decide too quickly</li></ul>', '[]',
        '<em>Hold your horses</em>! We cannot leave until everyone is ready.', 1),
    (3, 'the elephant in the room', '<ul><li>an obvious problem that nobody wants to talk about</li></ul>', '[]',
        'Nobody mentioned the budget cuts, which were <em>the elephant in the room</em>.', 1),
    (4, 'kill two birds with one stone', '<ul><li>to get two things done with a single action</li></ul>', '[]',
        'I <em>killed two birds with one stone</em> by visiting my aunt on the way to the library.', 1),
    (5, 'when pigs fly', '<ul><li>never; said of something that will not happen</li></ul>', '[]',
        'He will tidy his room <em>when pigs fly</em>.', 1),
    (6, 'a piece of cake', '<ul><li>something very easy to do</li></ul>', '[]',
        'The listening test was <em>a piece of cake</em> for her.', 2),
    (7, 'spill the beans', '<ul><li>to tell people something that was meant to be secret</li></ul>', '[1]',
        'Come on, <em>spill the beans</em>: who did you meet last night?', 2),
    (8, 'bring home the bacon', '<ul><li>to earn the money a family lives on</li></ul>', '[16]',
        'Both of her parents work to <em>bring home the bacon</em>.', 2),
    (9, 'cry over spilt milk', '<ul><li>to be upset about something that cannot be changed</li></ul>', '[]',
        'The exam is over, so there is no use <em>crying over spilt milk</em>.', 2),
    (10, 'have a sweet tooth', '<ul><li>to like eating sweet food very much</li></ul>', '[]',
        'My grandfather <em>has a sweet tooth</em> and always keeps chocolate in his pocket.', 2),
    (11, 'over the moon', '<ul><li>extremely pleased and happy</li></ul>', '[13]',
        'She was <em>over the moon</em> when she got band 8 in the test.', 3),
    (12, 'under the weather', '<ul><li>slightly ill</li></ul>', '[]',
        'I am feeling <em>under the weather</em>, so I will stay at home today.', 3),
    (13, 'on cloud nine', '<ul><li>very happy, often because something good has happened</li></ul>', '[11]',
        'After the wedding they were <em>on cloud nine</em> for weeks.', 3),
    (14, 'get cold feet', '<ul><li>to become too nervous to do something you had planned</li></ul>', '[]',
        'He <em>got cold feet</em> just before his speaking test.', 3),
    (15, 'break the ice', '<ul><li>to make people who have just met feel more relaxed</li></ul>', '[]',
        'The teacher played a game to <em>break the ice</em> on the first day.', 3),
    (16, 'cost an arm and a leg', '<ul><li>to be very expensive</li></ul>', '[8]',
        'The new phone <em>cost an arm and a leg</em>.', 4),
    (17, 'for a rainy day', '<ul><li>for a time in the future when money may be needed</li></ul>', '[19]',
        'It is wise to put some money aside <em>for a rainy day</em>.', 4),
    (18, 'money talks', '<ul><li>people with money have power and influence</li></ul>', '[]',
        'He got the best seats in the stadium because <em>money talks</em>.', 4),
    (19, 'tighten your belt', '<ul><li>to spend less money than before</li></ul>', '[17]',
        'After losing his job, he had to <em>tighten his belt</em>.', 4),
    (20, 'a penny for your thoughts', '<ul><li>a way of asking what someone is thinking about</li></ul>', '[]',
        'You look worried. <em>A penny for your thoughts</em>?', 4);
